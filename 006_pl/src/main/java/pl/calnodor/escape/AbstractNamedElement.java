/*
 * Fixes the base namespace of ElementProxy subclasses to one string decoded once at class load,
 * and passes both construction routes straight to ElementProxy.
 */
package pl.calnodor.escape;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

public abstract class AbstractNamedElement extends ElementProxy {
    private static final String name;

    static {
        // XOR-decodes the name
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 44;
                    break;
                case 4:
                    key = 71;
                    break;
                case 5:
                    key = 41;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (15 ^ key));
            i++;
        } while (i < chars.length);
        name = new String(chars).intern();
    }

    /**
     * Hands the document to ElementProxy without the null check that the other bases make.
     */
    public AbstractNamedElement(Document document) {
        super(document);
    }

    /**
     * Wraps an existing element, and ElementProxy's constructor may reject it with an
     * XMLSecurityException.
     */
    public AbstractNamedElement(Element element, String returnedString) throws XMLSecurityException {
        super(element, returnedString);
    }

    /**
     * Declared final, so every subclass reports this same namespace and cannot override it.
     */
    @Override
    public final String getBaseNamespace() {
        return name;
    }
}
