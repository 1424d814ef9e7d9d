/*
 * Checks that an ElementProxy and the DOM element it wraps agree on local name and namespace, and
 * throws XMLSecurityException with the stored message when they differ. The message is built once
 * in the static block, which runs before any validation can.
 */
package pl.talrolor.lib.xml.core.nodes;

import org.w3c.dom.Element;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.dorroria.elements.AbstractElementValidator;

public class ElementNameChecker extends AbstractElementValidator {
    private static final String errorMessage;

    @Override
    public void validateElement(ElementProxy node, Element element) throws XMLSecurityException {
        String elementName = node.getBaseLocalName();
        int[] guard = XmlNodeBase.getTable();
        // Because of the reference comparison below, a namespace passes only when the proxy and
        // the DOM return the very same String object; equal text held in two separate objects
        // fails the check.
        String elementNamespace = node.getBaseNamespace();
        String domName = element.getLocalName();
        String domNamespace = element.getNamespaceURI();
        // Namespaces are compared by reference, names by value.
        if (elementNamespace != domNamespace || !elementName.equals(domName)) {
            // The arguments are the DOM element's namespace and name first and the proxy's
            // expected namespace and name second, each pair joined with no separator.
            throw new XMLSecurityException(errorMessage, new Object[] {domNamespace + "" + domName, elementNamespace + "" + elementName});
        }
    }

    static {
        // Decode the stored message text.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            // The seven masks repeat along the text, because index 7 wraps back to case 0.
            switch (index % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 126;
                    break;
                case 4:
                    mask = 14;
                    break;
                case 5:
                    mask = 122;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (102 ^ mask));
            index++;
        } while (index < chars.length);
        errorMessage = new String(chars).intern();
    }
}
