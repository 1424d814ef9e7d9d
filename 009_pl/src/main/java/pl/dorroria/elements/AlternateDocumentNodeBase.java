/*
 * Provides an abstract ElementProxy base whose namespace comes from a two-entry string table built
 * once in the static initializer. The first entry is the message thrown for a null document, and
 * the second is returned as the base namespace. The Document constructor binds the proxy to that
 * document and creates its element from getBaseNamespace() and the subclass's getBaseLocalName(),
 * unless XmlNodeBase.getStrings() returns non-null. The Element constructor instead wraps an
 * existing element through ElementProxy.
 */
package pl.dorroria.elements;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.xml.XmlNodeBase;

/** 
 * A document root initializer.
 * <p>
 * Creates the root node of the given document.
 */
public abstract class AlternateDocumentNodeBase extends ElementProxy
{
    /**
     * Filled by the static block: index 0 is the null-document message, index 1 the namespace
     * returned by getBaseNamespace().
     */
    private static final String messages[];

    static
    {
        // decodes the stored strings; each part is prefixed with the length of the next one
        String strings[] = new String[2];
        int count = 0;
        String s0 = "";
        int s1len = s0.length();
        // Length of the current part; the first part is 16 characters, and each later length is
        // read from the character right after the previous part.
        char c = '\020';
        int offset = -1;
        while (true)
        {
            offset++;
            char s2[] = s0.substring(offset, offset + c).toCharArray();
            int idx = 0;
            do
            {
                int key;
                switch (idx % 7)
                {
                case 0:
                    key = 102;
                    break;

                case 1:
                    key = 95;
                    break;

                case 2:
                    key = 60;
                    break;

                case 3:
                    key = 59;
                    break;

                case 4:
                    key = 53;
                    break;

                case 5:
                    key = 102;
                    break;

                default:
                    key = 101;
                    break;
                }
                // Each character is XORed with 55 ^ key, where key cycles through seven values by
                // position; applying the same mask twice gives back the character.
                s2[idx] = (char)(s2[idx] ^ (55 ^ key));
                idx++;
            } while (idx < s2.length);
            strings[count++] = (new String(s2)).intern();
            // Moves offset past the part just read; if characters remain, the next one gives the
            // length of the following part.
            if ((offset += c) < s1len)
            {
                c = s0.charAt(offset);
                continue;
            }
            break;
        }
        messages = strings;
    }

    protected AlternateDocumentNodeBase()
    {
    }

    /**
     * When XmlNodeBase.getStrings() is non-null, this returns at once and leaves document and
     * element unset; otherwise a null document throws a RuntimeException before anything is set.
     */
    public AlternateDocumentNodeBase(Document document)
    {
        String[] flow = XmlNodeBase.getStrings();
        if (flow != null)
            return;
        if (document == null)
            throw new RuntimeException(messages[0]);
        setDocument(document);
        // getBaseNamespace() and getBaseLocalName() run here, before any subclass constructor
        // body, so overrides must not depend on subclass fields.
        setElement(createElementForFamily(document, getBaseNamespace(), getBaseLocalName()));
    }

    public AlternateDocumentNodeBase(Element elcol, String baseUri) throws XMLSecurityException
    {
        super(elcol, baseUri);
    }

    /**
     * Not final, so subclasses may replace the namespace taken from messages[1].
     */
    @Override
	public String getBaseNamespace()
    {
        return messages[1];
    }
}
