/*
 * Wraps one text-valued element as a TransformBase. decode checks a DOM node's local name, keeps
 * the node, and stores its first child's text as the value. encodeXML passes the stored value to
 * the inherited build routine. Both read their tag names from TAG_NAMES, which the static
 * initializer fills before any static method can run.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class OCSPResponseStatus extends TransformBase {
    public OCSPResponseStatus() {
        super();
    }

    /**
     * Sets the value field inherited from TransformBase directly.
     */
    public OCSPResponseStatus(String value) {
        super();

        this.value = value;
    }

    public static OCSPResponseStatus decode(Node node) throws XmlException {
        OCSPResponseStatus value;
        // When DataObject.isEnabled() is false, a matching element is still accepted, but its text
        // is dropped and the value becomes "".
        boolean modified = DataObject.isEnabled();
        
        // Only a node whose local name equals TAG_NAMES[1], the slot published as elementName, is
        // accepted. Any other name raises XmlException carrying TAG_NAMES[0].
        if (node.getLocalName().equals(TAG_NAMES[1])) {
            value = new OCSPResponseStatus();
            value.setNode(node);
            // Only the first child is read, so text split over several child nodes keeps just its
            // first piece. An element with no children yields "".
            Node textNode = node.getChildNodes().item(0);
            if (!modified || textNode == null) {
                value.setValue("");
            } else {
                value.setValue(XmlSerializer.passThrough(textNode.getNodeValue()));
            }
        } else {
            throw new XmlException(TAG_NAMES[0]);
        }
        return value;
    }

    /**
     * The elementName parameter hides the static field of the same name, so build receives the
     * caller's name together with TAG_NAMES[2].
     */
    public byte[] encodeXML(String encoding, String elementName) {
        return build(TAG_NAMES[2], encoding, elementName);
    }

    private static final String[] TAG_NAMES = new String[3];
    public static final String elementName;

    // Decodes the packed tag names; each chunk is prefixed with its length.
    static {
        String source = "";
        int pos = source.length();
        int tagIndex = 0;
        char chunkLength = '/';
        int idx = -1;
        int seed = 50;
        for (;;) {
            idx++;
            char[] arr = source.substring(idx, idx + chunkLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 5;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 114;
                        break;
                    case 3:
                        key = 119;
                        break;
                    case 4:
                        key = 10;
                        break;
                    case 5:
                        key = 81;
                        break;
                    default:
                        key = 53;
                        break;
                }
                arr[i] = (char) (arr[i] ^ (seed ^ key));
                i++;
            } while (i < arr.length);
            TAG_NAMES[tagIndex++] = new String(arr).intern();
            if ((idx += chunkLength) < pos) {
                chunkLength = source.charAt(idx);
                continue;
            }
            break;
        }
        elementName = TAG_NAMES[1];
    }

    private static XmlException passThrough(XmlException exc) {
        return exc;
    }
}
