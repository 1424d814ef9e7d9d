/*
 * Wraps one XML element whose text is kept as the value of a TransformBase. decode checks the
 * element's local name against typeName, which here is labels[0], then stores the node and the
 * first child's text. encodeXML passes labels[1], the role and the artifact id to the inherited
 * build.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class PreferredSMIMEFormat extends TransformBase {

    public static final String typeName;
    private static final String[] labels;

    public byte[] encodeXML(String role, String artifactId) {
        return build(labels[1], role, artifactId);
    }

    public static PreferredSMIMEFormat decode(Node localNode) throws XmlException {
        // When DataObject.isEnabled() is false, or the element has no children, the value is set
        // to the empty string instead of the child's text.
        boolean flagA = DataObject.isEnabled();
        String localName = localNode.getLocalName();

        if (localName.equals(typeName)) {
            PreferredSMIMEFormat preferredFormat = new PreferredSMIMEFormat();
            preferredFormat.setNode(localNode);
            // Only the first child is read, so any later children are ignored.
            Node node = localNode.getChildNodes().item(0);

            if (flagA && node != null) {
                preferredFormat.setValue(XmlSerializer.passThrough(node.getNodeValue()));
            } else {
                preferredFormat.setValue("");
            }

            return preferredFormat;
        }

        // Any other local name is rejected with labels[2] as the message.
        throw new XmlException(labels[2]);
    }

    static {
        String[] items = new String[3];
        int count = 0;
        String raw = "";

        int rawLen = raw.length();
        // The first segment is 20 chars from index 0; the char just past each segment gives the
        // next length, so one at index 20 starts the next segment at 21.
        char step = 20;
        int offset = -1;

        // the strings are XOR-encoded segments; every segment after the first is preceded by its length
        while (true) {
            offset++;
            char[] seg = raw.substring(offset, offset + step).toCharArray();
            int magic = 117;
            int i = 0;

            do {
                // The key for each char is magic XOR a value picked by position mod 7; at position
                // 0 it is 117 ^ 47 = 90, repeating every seven chars.
                seg[i] = (char) (seg[i] ^ (magic ^ (i % 7 == 0 ? 47
                        : (i % 7 == 1 ? 28 : (i % 7 == 2 ? 12
                        : (i % 7 == 3 ? 21 : (i % 7 == 4 ? 13
                        : (i % 7 == 5 ? 24 : 65))))))));
                i++;
            } while (i < seg.length);

            items[count++] = new String(seg).intern();

            offset += step;
            if (offset >= rawLen) {
                break;
            }
            step = raw.charAt(offset);
        }

        labels = items;
        typeName = labels[0];
    }
}
