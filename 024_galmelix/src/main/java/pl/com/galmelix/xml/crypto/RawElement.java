/*
 * Builds a BaseCipher subclass from a DOM element whose local name equals tagName. It keeps the
 * first child's value as the header, or an empty string when there is none. Any other node makes
 * it throw XmlException with a table entry as the message. A static initializer decodes a
 * three-entry string table before any method runs: entry 0 goes to encodeWith, entry 1 becomes
 * tagName and entry 2 is the error message.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class  RawElement extends BaseCipher {

    public static final String tagName;

    private static final String[] strings;

    public byte[] decodeBytes(String password, String defaultPassword) {
        // Passes the first table entry, not tagName, to the inherited encodeWith along with both
        // passwords.
        return encodeWith(strings[0], password, defaultPassword);
    }

    public static RawElement parseElement(Node node) throws XmlException {
        if( node.getLocalName().equals( tagName)){
            RawElement cipher = new RawElement();
            cipher.setNode( node);
            // With no child nodes, item(0) returns null, so the header falls back to "".
            Node header = node.getChildNodes().item( 0);
            if( header != null)
                cipher.setHeader( DomSerializer.identity( header.getNodeValue()));
            else
                cipher.setHeader( "");
            return cipher;
        } else {
            throw new XmlException( strings[2]);
        }
    }

    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // The first chunk is 13 characters long; each later length is the character that follows
        // the previous chunk.
        char chunkLength = '\r';
        int pos = -1;
        while( true) {
            pos++;
            char[] chars = encoded.substring( pos, pos + chunkLength).toCharArray();
            int index = 0;
            // each character is XORed with the key and a mask repeating every seven characters
            do {
                int mask;
                switch( index % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                // The value XORed in is 85 ^ mask; at index 0 that is 85 ^ 57 = 108, at index 5 it
                // is 85 ^ 116 = 33.
                chars[ index] = (char) (chars[ index] ^ (85 ^ mask));
                index++;
            } while( index < chars.length);
            decoded[count++] = new String( chars). intern();
            // The loop stops once pos reaches the end; a fourth chunk would overflow the
            // three-entry array.
            if( (pos += chunkLength) >= length)
                break;
            chunkLength = encoded.charAt( pos);
        }
        strings = decoded;
        tagName = strings[1];
    }

}
