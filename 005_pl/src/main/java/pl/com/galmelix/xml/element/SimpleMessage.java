/*
 * SimpleMessage holds an optional header list and an optional body, and converts between that
 * model and XML. serialize writes a prefixed opening tag, the header bytes from toBytes, the body
 * bytes and a final tag. Unlike Message.parse, parse reads every child, so a later header or body
 * replaces an earlier one. A node with no children is rejected only after the scan has finished.
 * Tag names and error text come from `strings`, which the static initializer fills.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Komunikat złożony z nagłówka i treści.
 */
public class SimpleMessage extends XmlNodeBase {
    /**
     * Set from strings[0], the same entry that serialize writes as its final tag.
     */
    public static final String name;


    /**
     * A null header or body is left out of the output without any error.
     */
    private XmlItemList header = null;

    private Body body = null;
    private static final String[] strings;

    /**
     * składa element
     */
    public byte[] serialize( String tagPrefix, String eol ) {
        XmlWriter w = new XmlWriter( tagPrefix, eol );
        w.writePrefixed( strings[2], valid);
        if ( header != null ) {
            w.writeRawBytes( header.toBytes( tagPrefix + "", eol ) );
        }
        if ( body != null ) {
            w.writeRawBytes( body.serialize( tagPrefix + "", eol ) );
        }
        w.writeOpenTag( strings[0] );
        return w.getOutput();
    }

    // ---------------------------------------------------------------

    public static SimpleMessage parse( final Node node ) throws XmlException {
        SimpleMessage result = new SimpleMessage();
        result.setNode( node );
        NodeList kids = node.getChildNodes();
        // For example, if the children are body A and body B, the result keeps B, because each
        // match calls setBody again.
        for (int n = 0; n < kids.getLength(); n++) {
            String item = kids.item( n ).getLocalName();
            if ( item == null ) {
                continue;
            }
            if ( item.equals( strings[3] ) ) {
                XmlItemList header = XmlItemList.parse( kids.item( n ) );
                result.setHeader( header );
                // After a header match, continue skips the body check for the same child.
                continue;
            }
            if ( kids.item( n ).getLocalName().equals( strings[1] ) ) {
                result.setBody( Body.parse( kids.item( n ) ) );
            }
        }
        // This check runs after setNode and the scan, but throwing here discards the partly filled
        // result.
        if ( kids.getLength() == 0 ) {
            throw passThrough( new XmlException( strings[4] ) );
        }
        return result;
    }

    // ---------------------------------------------------------------

    public XmlItemList getHeader() {
        return header;
    }

    public void setHeader( XmlItemList header ) {
        this.header = header;
    }

    public Body getBody() {
        return body;
    }

    public void setBody( Body body ) {
        this.body = body;
    }

    /**
     * Returns its argument unchanged, so the exception that is thrown is the one that was built.
     */
    private static XmlException passThrough(XmlException e) {
        return e;
    }

    static {
        // Five entries, matching indices 0 to 4 used by serialize and parse.
        String[] strs = new String[5];
        int count = 0;
        // dwa zakodowane źródła, każde z własnym kluczem; długość kolejnego fragmentu poprzedza go
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 10;
        int key = 20;
        // Starting at -1 means the first chunk begins at index 0 without a length character.
        int pos = -1;
        boolean secondSource = false;
        while (true) {
            pos++;
            char[] cs = source.substring( pos, pos + chunkLength ).toCharArray();
            int cp = 0;
            do {
                int mask;
                switch (cp % 7) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                // Each character is XORed with key ^ mask, and the mask cycles through seven
                // values by position.
                cs[cp] = (char) (cs[cp] ^ (key ^ mask));
                cp++;
            } while (cp < cs.length);
            strs[count++] = new String( cs ).intern();
            pos += chunkLength;
            if (pos < sourceLength) {
                // The character after each chunk sets the length of the next chunk.
                chunkLength = source.charAt( pos );
                continue;
            }
            if (secondSource) {
                break;
            }
            // A second source is decoded once with its own starting length and key, and the loop
            // stops after it.
            source = "";
            sourceLength = source.length();
            chunkLength = 5;
            key = 109;
            pos = -1;
            secondSource = true;
        }
        strings = strs;

        // Assigned only after strings is set, because it reads from the table.
        name = strings[0];
    }
}
