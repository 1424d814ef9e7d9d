/*
 * Base for ElementProxy subclasses whose namespace and null-document message come from two strings
 * decoded when the class loads. The Document constructor rejects null, stores the document, and
 * then builds the element from getBaseNamespace and the subclass's getBaseLocalName.
 */
package pl.talrolor.lib.xml.core.nodes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

import pl.com.galmelix.xml.XmlNodeBase;

public abstract class StringTableDocumentNode extends ElementProxy {
    /**
     * Index 0 holds the null-document message, and index 1 holds the namespace returned by
     * getBaseNamespace.
     */
    private static final String[] labels;

    @Override
    public String getBaseNamespace() {
        return labels[1];
    }

    protected StringTableDocumentNode() {
    }

    public StringTableDocumentNode(Document doc) {
        int[] guard = XmlNodeBase.getTable();
        if (doc == null) {
            throw new RuntimeException(labels[0]);
        }
        // Both name lookups run during construction, so an override of getBaseLocalName must not
        // rely on subclass fields, which are not yet initialised at that point.
        setDocument(doc);
        setElement(createElementForFamily(doc, getBaseNamespace(), getBaseLocalName()));
    }

    public StringTableDocumentNode(Element el, String ns) throws XMLSecurityException {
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
        // The first chunk is 16 chars long and starts at 0. After each chunk, the char at offset
        // gives the next chunk's length, and offset++ steps past that char. For example, the first
        // chunk covers 0 to 15, the length char sits at 16, and the second chunk starts at 17.
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (116 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        labels = decoded;
    }
}
