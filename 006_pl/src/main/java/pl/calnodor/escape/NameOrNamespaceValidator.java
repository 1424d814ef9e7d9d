/*
 * Checks that a DOM element has the local name and namespace an ElementProxy expects, and throws
 * XMLSecurityException with both names when it does not. The namespace test is by identity, not
 * content, so it passes only for the same String object, or when both are null.
 */
package pl.calnodor.escape;

import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

import pl.dorroria.elements.AbstractElementValidator;

public class NameOrNamespaceValidator extends AbstractElementValidator {
    private static final String errorFormat;

    static {
        // XOR-decodes the error message
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 8;
                    break;
                case 4:
                    key = 78;
                    break;
                case 5:
                    key = 76;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (71 ^ key));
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
        // namespaces are compared by reference
        if (namespaceURI == namespaceURI2 && localName.equals(localName2)) {
            return;
        }
        // The arguments join namespace and local name with no separator, so namespace urn:a with
        // name B becomes urn:aB, and a null namespace becomes the text null.
        throw new XMLSecurityException(errorFormat, new Object[]{namespaceURI2 + ""
                + localName2, namespaceURI + "" + localName});
    }
}
