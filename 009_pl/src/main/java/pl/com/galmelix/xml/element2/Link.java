package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Link extends AbstractXmlNode {
    public static final String ELEMENT_NAME;
    
    private URI uri = null;
    
    private ListElement options = null;

    private static final String[] NAMES;

    static {
        // names are stored encoded, as length-prefixed chunks in two blocks
        final String[] lookupNames = new String[5];
        int initIndex = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0003';
        int pos = -1;
        while (true) {
            pos++;
            lookupNames[ initIndex++ ] = decode( encoded.substring( pos, pos + chunkLength ), 11 );
            pos += chunkLength;
            if ( pos >= length ) {
                break;
            }
            chunkLength = encoded.charAt( pos );
        }
        encoded = "";
        length = encoded.length();
        chunkLength = '\u0003';
        pos = -1;
        while (true) {
            pos++;
            lookupNames[ initIndex++ ] = decode( encoded.substring( pos, pos + chunkLength ), 65 );
            pos += chunkLength;
            if ( pos >= length ) {
                break;
            }
            chunkLength = encoded.charAt( pos );
        }
        NAMES = lookupNames;

        ELEMENT_NAME = NAMES[4];
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 40;
                    break;
                case 4:
                    mask = 126;
                    break;
                case 5:
                    mask = 116;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String( chars ).intern();
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public ListElement getOptions() {
        return options;
    }

    public void setOptions(ListElement options) {
        this.options = options;
    }

    public  byte[] toBytes(String baseIndent, String encoding, String eol) {
        XmlWriter writer = new XmlWriter(encoding, eol);
        
        writer.writeIndented( baseIndent + NAMES[2] );

        if(uri!=null)
            writer.writeAttribute( NAMES[3], uri.toASCIIString() );

        writer.writeBlankLine( dirty );

        if (options!=null) writer.writeRawBytes( options.serialize(baseIndent,encoding + "",eol ) );

        writer.writeOpenTag(baseIndent + ELEMENT_NAME);

        return writer.getOutput();
    }

    public static Link parse(Node node, int mappingId) throws XmlException {
        try {
            Link link = new Link();
            link.setNode(node);
            link.setIndex(mappingId);

            NamedNodeMap attributes = node.getAttributes();
            Node uriAttribute = attributes.getNamedItem( NAMES[0] );
            if(uriAttribute !=null )
                link.setUri( new URI( attributes.getNamedItem( NAMES[0] ).getNodeValue() ) );

            NodeList nodeList = node.getChildNodes();
            for (int index = 0; index < nodeList.getLength(); index++) {
                // match node on local name
                if ( nodeList.item( index ).getLocalName() == null )
                    continue;
                if ( nodeList.item( index ).getLocalName().equals( NAMES[1] ) )
                    link.setOptions(  ListElement.parse(nodeList.item( index ) , mappingId) );
            }

            return link;
        } catch (URISyntaxException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }

}
