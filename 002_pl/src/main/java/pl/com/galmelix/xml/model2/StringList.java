/*
 * Parses an element into an ordered list of string values. The node's local name must equal
 * lookups index 3. The text of each child element named lookups index 1 is then gathered into the
 * list. The static block fills lookups and elementName before parse can run.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class StringList extends XmlElement {

    private static final String[] lookups;
    public static final String elementName;

    private ArrayList<String> values = new ArrayList<String>();
    public ArrayList<String> getValues() {
        return values;
    }
    /**
     * Unlike NameList.setValues, a null argument is stored as given.
     */
    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    /**
     * Throws XmlException with the message at lookups index 0 on a wrong local name. Nodes whose
     * local name is null are skipped. Each matching child adds the value of its first child node,
     * in document order. A null result from getChecks returns the still-empty instance at the
     * first child.
     */
    public static StringList parse(Node inputNode) throws Exception {
        XmlElement[] checks = Attribute.getChecks();
        if (!inputNode.getLocalName().equals(lookups[3])) {
            throw new XmlException(lookups[0]);
        }
        StringList value = new StringList();
        ArrayList<String> values = new ArrayList<String>();
        NodeList children = inputNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (checks == null) {
                return value;
            }
            Node node = children.item(i);

            if (node.getLocalName() != null)
                if (node.getLocalName().equals(lookups[1])) {
                    Node child = children.item(i).getChildNodes().item(0);
                    String val= child.getNodeValue();
                    values.add(val);
                }
        }
        value.setValues(values);
        return value;
    }

    static {
        // chunk-wise XOR decoding of the packed lookup strings
        int[] mask = {53, 78, 61, 99, 38, 83, 67};
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 46;
        int factor = 11;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                // With factor 11 and mask[0] 53, the first key is 11 ^ 53 = 62. The second pass
                // uses factor 96 and starts with chunk length 17.
                chars[j] = (char) (chars[j] ^ (factor ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 17;
            factor = 96;
            pos = -1;
        }
        lookups = decoded;
        elementName = lookups[2];
    }
}
