/*
 * Checks that a DOM element has the namespace and local name an ElementProxy expects, throwing
 * XMLSecurityException otherwise. The expected pair comes from the proxy's getBaseNamespace and
 * getBaseLocalName, and the actual pair comes from the element's DOM getters. Namespaces are
 * tested by identity, so equal text held in distinct String objects counts as a mismatch. The
 * exception carries a message key decoded once at class load.
 */
package pl.talrolor.core.base.security.util;

import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

import pl.com.galmelix.xml.parse.Util;

public class ElementNameValidator
        extends NodeNameMatcher {

    @Override
    public void validateElement(ElementProxy modelElement, Element givenElement) throws XMLSecurityException {
        // Despite the names, msgBaseNamespace holds the expected local name, msgGivenNamespace the
        // element's local name, and msgLocalName the element's namespace URI.
        String msgBaseNamespace = modelElement.getBaseLocalName();
        String[] messages = Util.getStrings();
        String namespaceURI = modelElement.getBaseNamespace();
        String msgGivenNamespace = givenElement.getLocalName();
        String msgLocalName = givenElement.getNamespaceURI();
        if (messages == null) {
            // namespaces are compared by reference
            if (namespaceURI != msgLocalName) throw new XMLSecurityException(errorMessage, new Object[]{new StringBuilder().append(msgLocalName).append("").append(msgGivenNamespace).toString(), new StringBuilder().append(namespaceURI).append("").append(msgBaseNamespace).toString()});
            // Reached only when the namespaces are the same object; local names use equals, so a
            // null expected local name throws NullPointerException. Both checks pass the actual
            // namespace joined to the actual local name, then the expected pair, with no
            // separator: urn:a and x give urn:ax, and a null namespace prints as null.
            if (!msgBaseNamespace.equals(msgGivenNamespace)) throw new XMLSecurityException(errorMessage, new Object[]{new StringBuilder().append(msgLocalName).append("").append(msgGivenNamespace).toString(), new StringBuilder().append(namespaceURI).append("").append(msgBaseNamespace).toString()});
            // The method returns normally only after both checks pass.
            return;
        }
        // with the flag set, the namespace check result gives the argument array length
        Object[] arguments = new Object[namespaceURI.equals(msgLocalName) ? 1 : 0];
        arguments[0] = new StringBuilder().append(msgLocalName).append("").append(msgGivenNamespace).toString();
        arguments[1] = new StringBuilder().append(namespaceURI).append("").append(msgBaseNamespace).toString();
        throw new XMLSecurityException(errorMessage, arguments);
    }
    /**
     * Message key shared by both mismatch exceptions.
     */
    private static final String errorMessage;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // each character is XOR-ed with a fixed key and a value repeating every seven positions
        do {
            int mask;
            switch (index % 7) {
                case 0: {
                    mask = 13;
                    break;
                }
                case 1: {
                    mask = 49;
                    break;
                }
                case 2: {
                    mask = 59;
                    break;
                }
                case 3: {
                    mask = 105;
                    break;
                }
                case 4: {
                    mask = 70;
                    break;
                }
                case 5: {
                    mask = 5;
                    break;
                }
                default: {
                    mask = 56;
                }
            }
            // Example: index 8 falls in case 1, so the character is XOR-ed with 113 ^ 49, which is
            // 64.
            chars[index] = (char)(chars[index] ^ (113 ^ mask));
            ++index;
        } while (index < chars.length);
        errorMessage = new String(chars).intern();
    }
}
