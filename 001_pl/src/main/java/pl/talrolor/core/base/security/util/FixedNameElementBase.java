/*
 * Abstract ElementProxy whose namespace is a single constant decoded at class load. Both
 * constructors are handed straight to ElementProxy. Unlike the DocumentBacked bases, it creates no
 * element itself and has no Util.getStrings() guard, so subclasses supply only the local name.
 */
package pl.talrolor.core.base.security.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

public abstract class FixedNameElementBase
        extends ElementProxy {

    @Override
    public final String getBaseNamespace() {
        // Final, so every subclass reports the same interned namespace object, which keeps
        // identity comparison of namespaces working.
        return errorKey;
    }

    public FixedNameElementBase(Document modelElement) {
        // Element creation for a new document is left to the ElementProxy constructor.
        super(modelElement);
    }

    public FixedNameElementBase(Element modelElement, String localName) throws XMLSecurityException {
        // The second argument is forwarded unchanged to ElementProxy's matching constructor, which
        // wraps the given element.
        super(modelElement, localName);
    }
    private static final String errorKey;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // each character is XOR-ed with a fixed key and a value repeating every seven positions
        do {
            int mask;
            switch (index % 7) {
                case 0: {
                    mask = 85;
                    break;
                }
                case 1: {
                    mask = 28;
                    break;
                }
                case 2: {
                    mask = 98;
                    break;
                }
                case 3: {
                    mask = 16;
                    break;
                }
                case 4: {
                    mask = 123;
                    break;
                }
                case 5: {
                    mask = 104;
                    break;
                }
                default: {
                    mask = 23;
                }
            }
            // Example: index 4 is case 4, so the key is 84 ^ 123, which is 47.
            chars[index] = (char)(chars[index] ^ (84 ^ mask));
            ++index;
        } while (index < chars.length);
        errorKey = new String(chars).intern();
    }
}
