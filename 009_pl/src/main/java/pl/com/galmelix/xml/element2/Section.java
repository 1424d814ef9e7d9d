package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.engine.Footnote;
import pl.com.galmelix.xml.engine.Title;

public class Section extends AbstractXmlNode {
     public static final String ELEMENT_NAME;
    
    private Title heading = null;
    
    private Footnote footnote = null;

    private static final String[] NAMES;

    static {
        // names are stored encoded, as length-prefixed chunks in two blocks
        final String[] lookupNames = new String[4];
        int initIndex = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\f';
        int pos = -1;
        while (true) {
            pos++;
            lookupNames[ initIndex++ ] = decode( encoded.substring( pos, pos + chunkLength ), 121 );
            pos += chunkLength;
            if ( pos >= length ) {
                break;
            }
            chunkLength = encoded.charAt( pos );
        }
        encoded = "";
        length = encoded.length();
        chunkLength = '\u000e';
        pos = -1;
        while (true) {
            pos++;
            lookupNames[ initIndex++ ] = decode( encoded.substring( pos, pos + chunkLength ), 59 );
            pos += chunkLength;
            if ( pos >= length ) {
                break;
            }
            chunkLength = encoded.charAt( pos );
        }
        NAMES = lookupNames;

        ELEMENT_NAME = NAMES[1];
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 89;
                    break;
                case 5:
                    mask = 116;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String( chars ).intern();
    }

    public Title getHeading() {
        return heading;
    }

    public void setHeading(Title heading) {
        this.heading = heading;
    }

    public Footnote getFootnote() {
        return footnote;
    }

    public void setFootnote(Footnote footnote) {
        this.footnote = footnote;
    }

    public  byte[] toBytes(String baseIndent, String encoding, String eol) {
        XmlWriter writer = new XmlWriter(encoding, eol);
        writer.writeLine( baseIndent  + NAMES[0] ,valid);

        writer.writeRawBytes( heading.toBytes(encoding + "", eol) );
        writer.writeRawBytes( footnote.toBytes(encoding + "", eol) );

        writer.writeOpenTag(baseIndent + ELEMENT_NAME);

        return writer.getOutput();
    }

    public static Section parse(Node node, int mappingId) throws XmlException {
        
        Section section = new Section();
        section.setNode(node);
        section.setIndex(mappingId);

        
        NodeList nodeList = node.getChildNodes();
        for (int index = 0; index < nodeList.getLength(); index++) {
            // match node on local name
            if ( nodeList.item( index ).getLocalName() == null )
                continue;
            if ( nodeList.item( index ).getLocalName().equals( NAMES[2] ) )
                section.setHeading(  Title.parse(nodeList.item( index )) );
            if ( nodeList.item( index ).getLocalName().equals( NAMES[3] ) )
                section.setFootnote(  Footnote.parse(nodeList.item( index )) );

        }

        return section;
    }

}
