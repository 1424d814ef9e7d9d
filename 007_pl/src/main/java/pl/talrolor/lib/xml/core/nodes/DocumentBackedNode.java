/*
 * Base for ElementProxy subclasses whose namespace is one fixed text, decoded once when the class
 * loads. getBaseNamespace is final, so every subclass reports that same interned value, and both
 * constructors pass straight through to ElementProxy.
 */
package pl.talrolor.lib.xml.core.nodes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

public abstract class DocumentBackedNode extends ElementProxy {
    /**
     * Assigned only by the static block below and interned there, so every read returns the same
     * String instance.
     */
    private static final String label;

    @Override
    public final String getBaseNamespace() {
        return label;
    }

    public DocumentBackedNode(Document ownerDocument) {
        super(ownerDocument);
    }

    public DocumentBackedNode(Element el, String ns) throws XMLSecurityException {
        super(el, ns);
    }

    static {
        // Decode the stored label text.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask depends only on index mod 7: index 8 uses the same mask as index 1, and
            // index 14 the same as index 0.
            switch (index % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 98;
                    break;
                case 5:
                    mask = 41;
                    break;
                default:
                    mask = 79;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (82 ^ mask));
            index++;
        } while (index < chars.length);
        label = new String(chars).intern();
    }
}
