/*
 * Wraps a single text value as one XML element, relying on value handling inherited from its
 * superclass. A static initializer fills tagNames once. encodeXML passes tagNames[0], also
 * published as elementName, to the inherited build. decode accepts only a node whose local name
 * equals tagNames[2] and takes the value from its first child.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class ModuleSerialNumber extends TransformBase {

    public static final String elementName;

    private static final String[] tagNames;

    static {
        // The strings are kept encoded: every chunk is preceded by its length
        // and each character is XOR-masked with a key and a 7-entry mask.
        String[] decoded = new String[3];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // A single blob is read here: the first chunk is 18 characters long, key 121 applies to
        // all three chunks, and the loop stops once pos passes the blob's end.
        char chunkLength = '\u0012';
        int pos = -1;
        int key = 121;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            break;
        }
        tagNames = decoded;
        elementName = ModuleSerialNumber.tagNames[0];
    }

    public ModuleSerialNumber() {
    }

    public ModuleSerialNumber(String id) {
        value = id;
    }

    public byte[] encodeXML(String prefix, String defaultNamespace) {
        return build(tagNames[0], prefix, defaultNamespace);
    }

    public static ModuleSerialNumber decode(Node node) throws XmlException {
        // A node whose local name differs from tagNames[2] is rejected with tagNames[1] as the
        // message, and a null local name throws NullPointerException first.
        if (node.getLocalName().equals(tagNames[2])) {
            String value;
            ModuleSerialNumber id = new ModuleSerialNumber();
            id.setNode(node);
            NodeList valueList = node.getChildNodes();
            // Only the first child's value is read, so text split over several children keeps just
            // its first piece. With no children, item(0) returns null and this throws
            // NullPointerException.
            value = valueList.item(0).getNodeValue();
            id.setValue(value);
            return id;
        } else {
            throw new XmlException(tagNames[1]);
        }
    }

}
