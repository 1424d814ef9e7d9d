/*
 * Models one XML element with two optional children, a Body and a ParagraphList header, and
 * converts it between a DOM node and serialized bytes. The static initializer builds the name
 * table once; parse and toBytes then read it to match child local names and to write tags. parse
 * fills the two fields, and toBytes needs both set before it runs.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Block extends AbstractXmlNode {
    public static final String ELEMENT_NAME;
    
    protected Body body = null;
    
    protected ParagraphList header = null;

    /**
     * Slot 0 is the body child name, slot 1 the header child name, slot 2 the prefix written
     * first, and slot 3 the element name.
     */
    private static final String[] NAMES;

    static {
        // names are stored encoded, as length-prefixed chunks in two blocks
        final String[] lookupNames = new String[4];
        int initIndex = 0;
        String encoded = "";
        int length = encoded.length();
        // Each block gives its first chunk length here; later lengths come from the single
        // character that follows each chunk.
        char chunkLength = '\f';
        int pos = -1;
        while (true) {
            pos++;
            lookupNames[ initIndex++ ] = decode( encoded.substring( pos, pos + chunkLength ), 67 );
            pos += chunkLength;
            if ( pos >= length ) {
                break;
            }
            chunkLength = encoded.charAt( pos );
        }
        encoded = "";
        length = encoded.length();
        chunkLength = '\t';
        pos = -1;
        while (true) {
            pos++;
            // The second block fills the slots after the first, so the order of the two blocks
            // fixes which index each name lands at.
            lookupNames[ initIndex++ ] = decode( encoded.substring( pos, pos + chunkLength ), 3 );
            pos += chunkLength;
            if ( pos >= length ) {
                break;
            }
            chunkLength = encoded.charAt( pos );
        }
        NAMES = lookupNames;

        ELEMENT_NAME = NAMES[3];
    }

    /**
     * Each character is XORed with the key and a mask that cycles every 7 positions. The chunk
     * must hold at least one character, since the do-while touches index 0 before it checks the
     * length. Interning lets equal names share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 56;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 11;
                    break;
                case 4:
                    mask = 107;
                    break;
                case 5:
                    mask = 68;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String( chars ).intern();
    }

    public ParagraphList getHeader() {
        return header;
    }

    public void setHeader(ParagraphList header) {
        this.header = header;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public  byte[] toBytes(String baseIndent, String encoding, String eol) {
        XmlWriter writer = new XmlWriter(encoding, eol);
        writer.writePrefixed( baseIndent  + NAMES[2] ,dirty);

        // The body is written before the header whatever their order in the source. Both must be
        // non-null here.
        writer.writeRawBytes( body.serialize(baseIndent,encoding + "", eol) );
        writer.writeRawBytes( header.serialize(baseIndent,encoding + "", eol) );

        writer.writeOpenTag(baseIndent + ELEMENT_NAME);

        return writer.getOutput();
    }

    public static Block parse(Node node, int mappingId) throws XmlException {
        
        Block block = new Block();
        block.setNode(node);
        block.setIndex(mappingId);

        
        NodeList nodeList = node.getChildNodes();
        // A later matching child replaces an earlier one, and a child that never appears leaves
        // its field null.
        for (int index = 0; index < nodeList.getLength(); index++) {
            // match node on local name
            if ( nodeList.item( index ).getLocalName() == null )
                continue;
            if ( nodeList.item( index ).getLocalName().equals( NAMES[0] ) )
                block.setBody(  Body.parse(nodeList.item( index ), mappingId) );
            if ( nodeList.item( index ).getLocalName().equals( NAMES[1] ) )
                block.setHeader(  ParagraphList.parse(nodeList.item( index ), mappingId) );

        }

        return block;
    }

}
