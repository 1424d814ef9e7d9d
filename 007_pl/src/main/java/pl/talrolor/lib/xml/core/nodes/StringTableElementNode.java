/*
 * Base for ElementProxy subclasses whose namespace and null-document message are two strings
 * unpacked at class load. Given a Document, the constructor refuses null, records the document,
 * and creates its own element from getBaseNamespace and the subclass's local name. The other
 * constructors either wrap an existing element or leave setup to the subclass.
 */
package pl.talrolor.lib.xml.core.nodes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

import pl.com.galmelix.xml.XmlNodeBase;

public abstract class StringTableElementNode extends ElementProxy {
    /**
     * Position 0 is the message thrown for a null document, and position 1 is the namespace every
     * instance reports.
     */
    private static final String[] names;

    @Override
    public String getBaseNamespace() {
        return names[1];
    }

    /**
     * Sets neither document nor element, so a subclass using this constructor must supply both
     * itself.
     */
    protected StringTableElementNode() {
    }

    public StringTableElementNode(Document doc) {
        int[] guard = XmlNodeBase.getTable();
        if (doc == null) {
            throw new RuntimeException(names[0]);
        }
        setDocument(doc);
        // setDocument comes first so the proxy has its document before setElement stores the new
        // element. Both name lookups run while subclass fields are still uninitialised.
        setElement(createElementForFamily(doc, getBaseNamespace(), getBaseLocalName()));
    }

    public StringTableElementNode(Element el, String ns) throws XMLSecurityException {
        super(el, ns);
    }

    static {
        // Decode the stored texts; each chunk after the first is preceded by its length.
        String[] decoded = new String[2];
        String packed = "";
        int length = packed.length();
        int count = 0;
        int chunkLength = 16;
        int offset = -1;
        while (true) {
            offset++;
            // Each chunk's length is read from the single char just before it, except the first,
            // which is fixed at 16. For example, with a length char of 5 at position 16, the
            // second chunk spans 17 to 21.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (85 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // Stops once offset reaches the end of the packed text. The array has room for two
            // strings, one for each index read above.
            if (offset >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        names = decoded;
    }
}
