/*
 * Validates a DOM element against an ElementProxy's expected namespace and local name, throwing
 * XMLSecurityException with a decoded message key on the first mismatch. Unlike
 * ElementNameValidator, it compares namespaces with equals, so equal text in distinct String
 * objects matches. The expected side comes from getBaseNamespace and getBaseLocalName, and the
 * actual side from the element's getNamespaceURI and getLocalName.
 */
package pl.talrolor.core.base.security.util;

import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

import pl.com.galmelix.xml.parse.Util;

public class QualifiedElementValidator
extends NodeNameMatcher {
    
	@Override
	public void validateElement(ElementProxy modelElement, Element givenElement) throws XMLSecurityException {
        String[] messages = Util.getStrings();
		// Here the names fit: localName and msgBaseNamespace are expected values, while
		// msgLocalName and msgGivenNamespace are the element's.
		String localName = modelElement.getBaseLocalName();
        String msgBaseNamespace = modelElement.getBaseNamespace();
        String msgLocalName = givenElement.getLocalName();
        String msgGivenNamespace = givenElement.getNamespaceURI();
        if (messages == null) {
            // The namespace is checked first. A null expected namespace throws
            // NullPointerException, while a null element namespace simply fails the match. The
            // arguments are the actual namespace and local name, then the expected pair, joined
            // with no separator: urn:x and Sig give urn:xSig.
            if (!msgBaseNamespace.equals(msgGivenNamespace)) throw new XMLSecurityException(errorMessage, new Object[]{new StringBuilder().append(msgGivenNamespace).append("").append(msgLocalName).toString(), new StringBuilder().append(msgBaseNamespace).append("").append(localName).toString()});
            // Reached only with equal namespaces, so this exception always means the local names
            // differ; a null expected local name throws NullPointerException.
            if (!localName.equals(msgLocalName)) throw new XMLSecurityException(errorMessage, new Object[]{new StringBuilder().append(msgGivenNamespace).append("").append(msgLocalName).toString(), new StringBuilder().append(msgBaseNamespace).append("").append(localName).toString()});
            return;
        }
        // with the flag set, the namespace check result gives the argument array length
        Object[] arguments = new Object[msgBaseNamespace.equals(msgGivenNamespace) ? 1 : 0];
        arguments[0] = new StringBuilder().append(msgGivenNamespace).append("").append(msgLocalName).toString();
        arguments[1] = new StringBuilder().append(msgBaseNamespace).append("").append(localName).toString();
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
                    mask = 73;
                    break;
                }
                case 1: {
                    mask = 113;
                    break;
                }
                case 2: {
                    mask = 27;
                    break;
                }
                case 3: {
                    mask = 41;
                    break;
                }
                case 4: {
                    mask = 56;
                    break;
                }
                case 5: {
                    mask = 118;
                    break;
                }
                default: {
                    mask = 39;
                }
            }
            // Example: index 6 takes the default case, so the key is 62 ^ 39, which is 25.
            chars[index] = (char)(chars[index] ^ (62 ^ mask));
            ++index;
        } while (index < chars.length);
        errorMessage = new String(chars).intern();
    }
}
