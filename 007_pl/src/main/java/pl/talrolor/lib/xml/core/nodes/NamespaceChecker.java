/*
 * Checks that an ElementProxy and the DOM element it wraps agree, first on namespace and then on
 * local name, comparing both by value with equals. Either mismatch throws XMLSecurityException
 * with the same message and the same two arguments, so the exception alone does not show which
 * part differed.
 */
package pl.talrolor.lib.xml.core.nodes;

import org.w3c.dom.Element;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.dorroria.elements.AbstractElementValidator;

public class NamespaceChecker extends AbstractElementValidator {
    private static final String errorMessage;

    @Override
    public void validateElement(ElementProxy node, Element element) throws XMLSecurityException {
        int[] guard = XmlNodeBase.getTable();
        String elementName = node.getBaseLocalName();
        String elementNamespace = node.getBaseNamespace();
        String domName = element.getLocalName();
        String domNamespace = element.getNamespaceURI();
        // Calling equals on the proxy's namespace means a null base namespace throws
        // NullPointerException, while a null DOM namespace simply counts as a mismatch.
        if (!elementNamespace.equals(domNamespace)) {
            // The argument order is the actual DOM namespace plus name, then the expected proxy
            // namespace plus name, concatenated with no separator.
            throw new XMLSecurityException(errorMessage, new Object[] {domNamespace + "" + domName, elementNamespace + "" + elementName});
        } else if (!elementName.equals(domName)) {
            throw new XMLSecurityException(errorMessage, new Object[] {domNamespace + "" + domName, elementNamespace + "" + elementName});
        }
    }

    static {
        // Decode the stored message text.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            // Index 7 wraps back to case 0, so the seven masks repeat along the text.
            switch (index % 7) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 76;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (127 ^ mask));
            index++;
        } while (index < chars.length);
        errorMessage = new String(chars).intern();
    }
}
