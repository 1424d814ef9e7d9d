/*
 * Models an XML element carrying one text value. A static initializer unpacks three strings.
 * decode checks a DOM node against the first and fills an instance from the node's first child.
 * encodeXML passes the third string to the inherited build method.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class CRLThisUpdate extends TransformBase {

    private static final String[] strings;
    public static final String elementName;

    static {
        String[] ss = new String[3];
        int index_ = 0;
        // The first segment's length comes from the initial c. After that, each segment is
        // preceded by one character that gives its length.
        String s = "";
        int length = s.length();
        char c = '\r';
        int i = -1;
        while (true) {
            i++;
            char[] cs = s.substring(i, i + c).toCharArray();
            int k = 0;
            // each character is XORed with 102 and a key cycling over seven values
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 49;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 109;
                        break;
                    case 4:
                        key = 3;
                        break;
                    case 5:
                        key = 66;
                        break;
                    default:
                        key = 51;
                        break;
                }
                // XOR undoes itself, so this mask both packs and unpacks. For example, k=8 gives
                // k%7=1, key 5, and mask 102^5=99.
                cs[k] = (char) (cs[k] ^ (102 ^ key));
                k++;
            } while (k < cs.length);
            // Segments fill the array in order, so the source must hold at most three, or this
            // store overflows.
            ss[index_++] = new String(cs).intern();
            // After a segment, i points at the next length character. Running past the end ends
            // unpacking.
            if ((i += c) < length) {
                c = s.charAt(i);
            } else {
                break;
            }
        }
        strings = ss;
        elementName = strings[0];
    }

    public CRLThisUpdate(String value) {
        this.value = value;
    }

    /**
     * decode uses this constructor and sets the node and value afterwards.
     */
    public CRLThisUpdate() {
    }

    public byte[] encodeXML(String name_space, String prefix) {
        return build(strings[2], name_space, prefix);
    }

    /**
     * Element decoder
     */
    public static CRLThisUpdate decode(Node nNode) throws XmlException {
        boolean disabled = DataObject.isDisabled();
        if (nNode.getLocalName().equals(strings[0])) {
            CRLThisUpdate CRLThisUpdate = new CRLThisUpdate();
            CRLThisUpdate.setNode(nNode);
            Node child = nNode.getChildNodes().item(0);
            // When the flag is set or the element is empty, the value becomes the empty string,
            // never null.
            if (!disabled && child != null) {
                CRLThisUpdate.setValue(XmlSerializer.passThrough(child.getNodeValue()));
            } else {
                CRLThisUpdate.setValue("");
            }
            return CRLThisUpdate;
        }
        // Any other local name is rejected, with strings[1] as the message.
        throw new XmlException(strings[1]);
    }
}
