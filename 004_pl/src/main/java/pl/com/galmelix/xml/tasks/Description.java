/*
 * Holds a text value inherited from TransformBase plus an optional code stored as a string, and
 * converts both to and from XML. The two-argument constructor turns an int code into decimal text,
 * so -1 becomes "-1". encodeXML uses strings[1] as both the opening and the closing name, and
 * writes the code attribute and blank line only when DataObject.isEnabled() is true. decode checks
 * the node's local name against strings[3], then reads the code attribute and the text of the
 * first child. DecryptingTaskItem writes a Description after its result when one is set.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

@SuppressWarnings("all")
public class Description extends TransformBase {

    public static final String elementName;
    private String code;

    private static final String[] strings;


    public Description() {
        super();
    }

    public Description(String description, int code) {
        super();
        this.value = description;
        this.code = Integer.toString(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public byte[] encodeXML(String padding, String newLine) {
        XmlWriter xmlWriter = new XmlWriter(padding, newLine);
        boolean enabled = DataObject.isEnabled();
        xmlWriter.writeIndented(strings[1]);
        // text starts as code. With the flag off, the value is written whenever code is non-null.
        // With the flag on, text becomes the value, so the value is written only when it is
        // non-null.
        String text = code;
        if (enabled) {
            if (code != null)
                xmlWriter.writeAttribute(strings[4], code);
            xmlWriter.writeBlankLine(active);
            text = value;
        }
        if (text != null) xmlWriter.writeEscaped(value);
        xmlWriter.writeOpenTag(strings[1]);
        return xmlWriter.getOutput();
    }

    public static Description decode(Node node) throws XmlException {
        boolean debug = DataObject.isDisabled();
        // A node with a null local name makes equals throw NullPointerException instead of
        // XmlException.
        String name = node.getLocalName();
        if (name.equals(strings[3])) {
            Description result = new Description();
            result.setNode(node);
            NamedNodeMap map = node.getAttributes();
            Node temp = null;

            temp = map.getNamedItem(strings[0]);
            // parent starts as the found attribute and becomes the element itself unless debug is
            // set; the first child of parent supplies the value.
            Node parent = temp;
            if (!debug) {
                if (temp != null)
                    result.setCode(map.getNamedItem(strings[4]).getNodeValue());
                parent = node;
            }

            // Only the first child is read, so for <x>ab<y/>cd</x> the value comes from the "ab"
            // text node.
            temp = parent.getChildNodes().item(0);
            if (!debug && temp != null) result.setValue(XmlSerializer.passThrough(temp.getNodeValue()));
            else result.setValue("");
            return result;
        } else throw new XmlException(strings[2]);
    }

    // decodes the packed string table
    static {
        // Fills five slots using the same chunk scheme, with keys 103 and then 125. The first
        // chunks are 4 and 11 chars long. For example, index 0 uses 103 ^ 54 = 81.
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int length = 4;
        int key = 103;
        int pos = -1;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int idx = 0;
            do {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                idx++;
            } while (idx < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += length;
            if (pos < packed.length()) {
                length = packed.charAt(pos);
            } else if (!secondPart) {
                secondPart = true;
                packed = "";
                length = 11;
                key = 125;
                pos = -1;
            } else {
                break;
            }
        }
        strings = decoded;
        // Set last, from the finished table, and it is the same name that encodeXML writes.
        elementName = strings[1];
    }

}
