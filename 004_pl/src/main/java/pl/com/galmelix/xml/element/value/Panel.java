/*
 * Builds a Panel from a DOM element and holds its two parsed children. The static parse method
 * first checks the element's local name against an entry of the string table that the static
 * initializer fills. It then walks the direct children and hands each recognised one to
 * ValueElement2.parse or KeyElement.parse, storing the results through the setters. Class
 * initialization runs the static block, so the table is ready before parse can be called. Any
 * other element name makes parse throw XmlException.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class Panel extends NodeHolder {

    public static final String TAG;

    private static final String[] strings;

    /**
     * The same index i given to the panel is passed on to every child parser, so the header and
     * footer carry the panel's index, not their own position among siblings.
     */
    public static Panel parse(Node node, int i) throws XmlException {
        if (node.getLocalName().equals(strings[4])) {
            Panel panel = new Panel();
            panel.setNode(node);
            panel.setIndex(i);
            NodeList nodeList = node.getChildNodes();
            for (int j = 0; j < nodeList.getLength(); j++) {
                String localName = nodeList.item(j).getLocalName();
                // text and other nodes without a local name are skipped
                if (localName == null) {
                    continue;
                }
                // If several children share a recognised name, each is parsed and the setter keeps
                // only the last one. Children with other names are ignored, so a missing header or
                // footer leaves that field null.
                if (localName.equals(strings[1])) {
                    panel.setHeader(ValueElement2.parse(nodeList.item(j), i));
                }
                else if (nodeList.item(j).getLocalName().equals(strings[3])) {
                    panel.setFooter(KeyElement.parse(nodeList.item(j), i));
                }
            }
            return panel;
        }
        else {
            // The exception message comes from the decoded table, not from the node.
            throw new XmlException(strings[2]);
        }
    }

    protected ValueElement2 header;

    protected KeyElement footer;

    public ValueElement2 getHeader() {
        return header;
    }

    public void setHeader(ValueElement2 header) {
        this.header = header;
    }

    public KeyElement getFooter() {
        return footer;
    }

    public void setFooter(KeyElement footer) {
        this.footer = footer;
    }

    // Decodes the string table: each chunk is XOR-ed with a seed and a 7-step mask,
    // chunks after the first are prefixed by their length.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0011';
        int pos = -1;
        int seed = 25;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                // Each char is XOR-ed with seed XOR mask. With seed 25 and k = 0 the applied key
                // is 25 ^ 78 = 87, and k = 7 reuses that key because the mask cycles every seven
                // chars.
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // After a chunk, pos points at the next length char. When the input is used up, the
            // second encoded part is loaded once with its own seed and first length, and the loop
            // ends after that part.
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0017';
            pos = -1;
            seed = 15;
            secondPart = true;
        }
        strings = decoded;
        // TAG is assigned after strings because it is read from the finished table.
        TAG = strings[0];
    }
}
