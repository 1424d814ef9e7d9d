/*
 * Checks that a DOM element matches an ElementProxy's expected local name and namespace by
 * content, and throws XMLSecurityException with the found and expected names on any mismatch.
 * Unlike a reference check, two distinct but equal namespace strings pass.
 */
package pl.calnodor.escape;

import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

import pl.dorroria.elements.AbstractElementValidator;

public class NamespaceNameValidator extends AbstractElementValidator {
    private static final String errorFormat;

    static {
        // XOR-decodes the error message
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 118;
                    break;
                case 4:
                    key = 121;
                    break;
                case 5:
                    key = 40;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (73 ^ key));
            i++;
        } while (i < chars.length);
        errorFormat = new String(chars).intern();
    }

    @Override
    public void validateElement(ElementProxy flags, Element element) throws XMLSecurityException {
        String localName = flags.getBaseLocalName();
        String namespaceURI = flags.getBaseNamespace();
        String localName2 = element.getLocalName();
        String namespaceURI2 = element.getNamespaceURI();
        // equals is called on the proxy's namespace and local name, so both must be non-null. A
        // null namespace on the element simply fails the match.
        if (!namespaceURI.equals(namespaceURI2) || !localName.equals(localName2)) {
            // The first argument is what the element has and the second is what the proxy expects,
            // each written as the namespace followed directly by the local name.
            throw new XMLSecurityException(errorFormat, new Object[]{namespaceURI2 + ""
                    + localName2, namespaceURI + "" + localName});
        }
    }
}
