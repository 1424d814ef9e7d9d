/*
 * Holds the text value of one XML element. parse reads it from a DOM node, and serialize writes it
 * back as bytes through the inherited build helper under the tag NAME. The static block decodes
 * the tag names and the error text into strings once, then takes NAME from slot 1.
 */
package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class SignatureValue2 extends TransformBase {
    
    public static final String NAME;
    
    public byte[] serialize(String indent, String encoding) {
        return build(NAME, indent, encoding);
    }

    /**
     * Matches the local name against strings[2] and stores the first child's node value after
     * DomSerializer.identity, so the element needs at least one child. Any other element throws
     * XmlException with strings[0].
     */
    public static SignatureValue2 parse(Node e) throws XmlException {
        if ( e.getLocalName().equals(strings[2]) ) {
            SignatureValue2 sv = new SignatureValue2();
            sv.setNode(e);
            String dom = DomSerializer.identity(e.getChildNodes().item(0).getNodeValue());
            sv.setValue(dom);
            return sv;
        } else
            throw new XmlException(strings[0]);
    }
    
    /**
     * Three slots, filled only by the static block below before NAME is read from it.
     */
    private static final String strings[];
    
    static 
    {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The first chunk is 35 characters long; each later length is read from the character
        // right after the previous chunk.
        char chunkLength = '#';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int idx = 0;
            // each character is XOR-ed with a fixed key and a mask picked by its position
            do {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                // At idx 0 the mask is 37, so the character is XOR-ed with 65 ^ 37 = 100; the mask
                // pattern repeats every 7 characters.
                chars[idx] = (char) (chars[idx] ^ (65 ^ mask));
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
