/*
 * Validates that a DOM element carries the namespace URI and local name the proxy expects. Both
 * names are compared by value with equals; a full match returns normally, and any mismatch throws
 * an XMLSecurityException keyed by the decoded errorFormat, with the element's name and the
 * expected name as its two arguments.
 */
package pl.dorroria.elements;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Element;

import pl.com.galmelix.xml.XmlNodeBase;

/** 
 * Checks if the namespace and the local name of the element are equal to those of the node.
 */
public class ElementNameChecker extends AbstractElementValidator {

    private static final String errorFormat;

    static {
        // decodes the stored message key
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 64;
                    break;
                case 4:
                    key = 58;
                    break;
                case 5:
                    key = 70;
                    break;
                default:
                    key = 55;
                    break;
            }
            // Each character is XORed with 6 ^ key, key cycling over seven values.
            chars[i] = (char) (chars[i] ^ (6 ^ key));
            i++;
        } while (i < chars.length);
        errorFormat = (new String(chars)).intern();
    }

    @Override
    public void validateElement(ElementProxy xmc, Element el) throws XMLSecurityException {
        String xmcBaseName = xmc.getBaseLocalName();
        String[] flow = XmlNodeBase.getStrings();
        // Must be non-null, since equals is called on it; a null element namespace simply compares
        // unequal.
        String xmcName = xmc.getBaseNamespace();
        String elBaseName = el.getLocalName();
        String elName = el.getNamespaceURI();
        // Starts at 1 for matching namespaces; when getStrings() is null and both names match, the
        // method returns, otherwise the count becomes 2 so both arguments fit.
        int argCount = xmcName.equals(elName) ? 1 : 0;
        if (flow == null) {
            if (argCount != 0 && xmcBaseName.equals(elBaseName))
                return;
            argCount = 2;
        }
        Object[] args = new Object[argCount];
        // Namespace and local name are joined with no separator, and a null namespace becomes the
        // text "null": namespace "urn:a" with local name "B" gives "urn:aB".
        args[0] = (elName + "") + elBaseName;
        args[1] = (xmcName + "") + xmcBaseName;
        throw new XMLSecurityException(errorFormat, args);
    }
}
