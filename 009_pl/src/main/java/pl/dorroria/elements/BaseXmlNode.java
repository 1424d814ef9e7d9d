/*
 * Gives an abstract ElementProxy a fixed namespace, decoded once in the static initializer and
 * returned by a final getBaseNamespace(), so no subclass can change it. Both constructors only
 * delegate to ElementProxy, and the local name is not defined here.
 */
package pl.dorroria.elements;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;


/** 
 * A base node with a fixed name.
 */
public abstract class BaseXmlNode extends ElementProxy
{
    private static final String typeName;

    static
    {
        // decodes the stored name
        char[] chars = "".toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 7)
            {
            case 0:
                key = 17;
                break;

            case 1:
                key = 27;
                break;

            case 2:
                key = 84;
                break;

            case 3:
                key = 101;
                break;

            case 4:
                key = 110;
                break;

            case 5:
                key = 43;
                break;

            default:
                key = 42;
                break;
            }
            // Each character is XORed with 97 ^ key, key chosen from seven values by the position
            // modulo 7.
            chars[i] = (char)(chars[i] ^ (97 ^ key));
            i++;
        } while (i < chars.length);
        typeName = (new String(chars)).intern();
    }

    public BaseXmlNode(Document document)
    {
        super(document);
    }

    public BaseXmlNode(Element elcol, String baseUri) throws XMLSecurityException
    {
        super(elcol, baseUri);
    }

    /**
     * Final, so every subclass shares the namespace decoded into typeName.
     */
    @Override
	public final String getBaseNamespace()
    {
        return typeName;
    }

}
