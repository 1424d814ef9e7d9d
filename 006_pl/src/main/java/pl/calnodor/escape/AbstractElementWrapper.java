/*
 * Base for element wrappers on ElementProxy whose new elements are created with
 * XMLUtils.createElementInEncryptionSpace. It follows the same pattern as the signature-space
 * base, with a different key table and creation call. Two strings are decoded once at class load:
 * one is the exception text for a null document, and the other is what getBaseNamespace returns.
 * The subclass's local name drives element creation.
 */
package pl.calnodor.escape;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.XMLUtils;

public abstract class AbstractElementWrapper extends ElementProxy {
    private static final String[] messages;

    static {
        // XOR-decodes the packed strings; each segment after the first is preceded by its length
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 16;
        // Each pass XORs one segment. After it, pos points at the next segment's length character,
        // which the increment at the top of the loop then skips.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;
            do {
                int key;
                // The key table restarts every seven characters, so index 12 takes case 5 because
                // 12 % 7 is 5.
                switch (i % 7) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 82;
                        break;
                    case 2:
                        key = 114;
                        break;
                    case 3:
                        key = 124;
                        break;
                    case 4:
                        key = 107;
                        break;
                    case 5:
                        key = 5;
                        break;
                    default:
                        key = 122;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (81 ^ key));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(pos);
        }
        messages = strings;
    }

    /**
     * Leaves both document and element unset, so a subclass using this constructor has to set them
     * itself.
     */
    protected AbstractElementWrapper() {
    }

    public AbstractElementWrapper(Document document) {
        if (document == null) {
            throw new RuntimeException(messages[0]);
        }
        setDocument(document);
        setElement(XMLUtils.createElementInEncryptionSpace(document, getBaseLocalName()));
    }

    public AbstractElementWrapper(Element element, String returnedString) throws XMLSecurityException {
        super(element, returnedString);
    }

    @Override
    public String getBaseNamespace() {
        return messages[1];
    }
}
