/*
 * Holds the text value of one XML element. parse reads it from a DOM node, and serialize turns it
 * back into bytes through the inherited build helper. The static block decodes the element names
 * and the error message into strings once, then sets NAME from slot 1, so NAME is ready before any
 * parse call.
 */
package pl.com.galmelix.xml.container;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class DigestValue extends TransformBase {
    public static final String NAME;
    private static final String[] strings;
    
    public byte[] serialize(String indent, String encoding) {
        return build(strings[0], indent, encoding);
    }

    /**
     * Accepts only an element whose local name equals NAME. The first child node's value, passed
     * through DomSerializer.identity, becomes the stored value, so the element needs at least one
     * child. Any other name throws XmlException with strings[2].
     */
    public static DigestValue parse(Node e) throws XmlException {
        if ( e.getLocalName().equals(NAME) ) {
            DigestValue d = new DigestValue();
            d.setNode(e);
            d.setValue(DomSerializer.identity(e.getChildNodes().item(0).getNodeValue()));
            return d;
        } else
            throw new XmlException(strings[2]);
    }

    static{
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\f';
        int pos = -1;
        while (true) {
            pos++;
            // Chunks are read back to back: each takes chunkLength characters, and the character
            // just after it gives the next chunk's length, starting from 12.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int idx = 0;
            // each character is XOR-ed with a fixed key and a mask picked by its position
            do {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 24;
                        break;
                }
                // For example, idx 8 gives 8 % 7 = 1, so the mask is 10 and the character is
                // XOR-ed with 31 ^ 10 = 21.
                chars[idx] = (char) (chars[idx] ^ (31 ^ mask));
                idx++;
            } while (idx < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
        NAME = strings[1];
    }    
    
}
