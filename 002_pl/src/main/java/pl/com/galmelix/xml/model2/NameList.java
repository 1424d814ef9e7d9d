/*
 * Reads and writes an element that holds an ordered list of string values. parse checks the node's
 * local name against tagName and then collects the text of each matching child element. encode
 * writes those values back out through an XmlWriter. The static block fills lookups, which
 * supplies the element names and error message that both methods read.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class NameList extends XmlElement {

    private static final String[] lookups;
    public static final String tagName;

    private ArrayList<String> values = new ArrayList<String>();
    public ArrayList<String> getValues() {
        return values;
    }
    /**
     * A null argument is ignored, so values is never left null by this setter.
     */
    public void setValues(ArrayList<String> values) {
        if (values != null)
            this.values = values;
    }

    /**
     * Throws XmlException with the message at lookups index 2 when the local name is not tagName.
     * Nodes with a null local name, such as text nodes, are skipped. For each child named lookups
     * index 1, the value of its first child node is kept, so three such children give three
     * entries in document order. If Attribute.getChecks returns null, the still-empty instance is
     * returned at the first child.
     */
    public static NameList parse(Node inputNode) throws Exception {
        XmlElement[] checks = Attribute.getChecks();
        if (!inputNode.getLocalName().equals(tagName)) {
            throw new XmlException(lookups[2]);
        }
        NameList value = new NameList();
        ArrayList<String> values = new ArrayList<String>();
        NodeList children = inputNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (checks == null) {
                return value;
            }
            if (children.item(i).getLocalName() != null)
                if (children.item(i).getLocalName().equals(lookups[1])) {
                    Node child = children.item(i).getChildNodes().item(0);
                    String val= child.getNodeValue();
                    values.add(val);
                }

        }
        value.setValues(values);
        return value;
    }

    /**
     * Each value is written as the lookups index 4 name, then the escaped text, then the lookups
     * index 0 tag. If getChecks returns null, output stops after the first value.
     */
    public byte[] encode(String namespace, String encoding) {
        XmlWriter writer = new XmlWriter(namespace, encoding);
        XmlElement[] checks = Attribute.getChecks();
        writer.writePrefixed(lookups[5], prefix);
        for (String value : values) {
            writer.writePrefixed(lookups[4], prefix);
            writer.writeEscaped(value);
            writer.writeOpenTag(lookups[0]);
            if (checks == null) {
                return writer.getOutput();
            }
        }
        writer.writeOpenTag(NameList.tagName);
        return writer.getOutput();
    }

    static {
        // chunk-wise XOR decoding of the packed lookup strings
        int[] mask = {15, 98, 18, 11, 61, 59, 101};
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 3;
        int factor = 86;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                // With factor 86 and mask[0] 15, the key for the first char is 86 ^ 15 = 89.
                chars[j] = (char) (chars[j] ^ (factor ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                // The char after each chunk gives the next chunk's length, and the pos++ at the
                // top of the loop steps over it.
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 3;
            factor = 103;
            pos = -1;
        }
        lookups = decoded;
        tagName = lookups[3];
    }
}
