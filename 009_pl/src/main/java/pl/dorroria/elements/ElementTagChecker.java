/*
 * Checks that a DOM element's namespace URI and local name correspond to those reported by the
 * proxy. On a match it returns; otherwise it throws an XMLSecurityException whose key is the
 * decoded errorFormat and whose two arguments are the element's name and the expected name.
 */
package pl.dorroria.elements;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Element;

import pl.com.galmelix.xml.XmlNodeBase;

/** 
 * Checks if the element tag corresponds with this tag.
 */
public class ElementTagChecker extends AbstractElementValidator
{
    private static final String errorFormat;

    static
    {
        // decodes the stored message key
        char[] chars = "".toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 7)
            {
            case 0:
                key = 72;
                break;

            case 1:
                key = 60;
                break;

            case 2:
                key = 39;
                break;

            case 3:
                key = 60;
                break;

            case 4:
                key = 45;
                break;

            case 5:
                key = 111;
                break;

            default:
                key = 101;
                break;
            }
            // Each character is XORed with 106 ^ key, key picked from seven values by position.
            chars[i] = (char)(chars[i] ^ (106 ^ key));
            i++;
        } while (i < chars.length);
        errorFormat = (new String(chars)).intern();
    }

    public ElementTagChecker()
    {
    }

    @Override
	public void validateElement(ElementProxy xmc,Element el) throws XMLSecurityException
    {
        String[] flow = XmlNodeBase.getStrings();
        String xmcBaseName = xmc.getBaseLocalName();
        String xmcName = xmc.getBaseNamespace();
        String elBaseName = el.getLocalName();
        // Null when the element has no namespace; under a reference comparison that matches only a
        // proxy namespace that is also null.
        String elName = el.getNamespaceURI();
        int argCount;
        if (flow != null)
        {
            // Uses equals here, unlike the reference comparison on the other path.
            argCount = xmcName.equals(elName) ? 1 : 0;
        }
        else
        {
            // the namespaces are compared by reference, the local names by value
            if (xmcName == elName && xmcBaseName.equals(elBaseName))
                return;
            // Reached on any mismatch, so the argument array can hold both names.
            argCount = 2;
        }
        Object[] args = new Object[argCount];
        // No separator is added: namespace "urn:x" and local name "Tag" give "urn:xTag".
        args[0] = (elName + "") + elBaseName;
        args[1] = (xmcName + "") + xmcBaseName;
        throw new XMLSecurityException(errorFormat, args);
    }
}
