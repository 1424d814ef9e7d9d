/*
 * Represents an export-type element that is read from a DOM node and written back as a signed
 * element. decode checks the node's local name, takes the first child's text as the value and maps
 * that text to one of three type constants. The shared DataObject flag decides whether the text is
 * used at all. The names and values it compares against come from a private string table, which is
 * built once in the static initializer along with the public name used by encodeXML.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class DataExport extends XmlElementBase {

    /**
     * Type codes set by decode; TYPE_NONE is also the value of an instance that was never decoded.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    private int type = TYPE_NONE;

    public int getType() {
        return type;
    }

    /**
     * Always uses exportTypeName as the element name and passes both namespace arguments through
     * unchanged.
     */
    public byte[] encodeXML(String nsName, String nsUri) {

        return buildSignedElement(exportTypeName, nsName, nsUri);
    }

    public static DataExport decode(Node ewNode) throws XmlException {

        // Text is read and compared only while the shared flag is 0; with any other flag the value
        // stays empty and the type falls through to TYPE_TWO.
        boolean run = DataObject.getFlag() == 0;

        if (!ewNode.getLocalName().equals(strings[0])) {
            throw new XmlException(strings[2]);
        }

        DataExport de = new DataExport();
        de.setNode(ewNode);

        // Only the first child is read; an element with no children gives a null item and an empty
        // value.
        Node child = ewNode.getChildNodes().item(0);
        if (run && child != null) {
            de.setValue(DomSerializer.identity(child.getNodeValue()));
        } else {
            de.setValue("");
        }
        // Comparisons ignore case, and an empty value counts as TYPE_NONE; any text that matches
        // neither the second nor the fourth table entry becomes TYPE_TWO.
        if (run && de.getValue().equalsIgnoreCase(strings[1])) {
            de.type = TYPE_ONE;
        } else if (run && (de.getValue().equalsIgnoreCase(strings[3]) || de.getValue().length() == 0)) {
            de.type = TYPE_NONE;
        } else {
            de.type = TYPE_TWO;
        }

        return de;
    }

    public static final String exportTypeName;

    private static final String[] strings;

    static {
        // Decodes the string table from two encoded blocks of length-prefixed chunks.
        String[] decoded = new String[5];
        // pos starts at -1 so that the first pos++ lands on index 0; count is the next free slot
        // in decoded.
        int count = 0;
        String str = "";
        int length = str.length();
        int chunk = 10;
        int key = 78;
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] d = str.substring(pos, pos + chunk).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                // Each character is XORed with the block key XORed with a mask chosen by its index
                // modulo 7; in the first block, index 8 gives 8 % 7 == 1, mask 36, and 78 ^ 36 =
                // 106.
                d[k] = (char) (d[k] ^ (key ^ mask));
                k++;
            } while (k < d.length);
            decoded[count++] = new String(d).intern();
            // pos now points at the next length character, and its char value becomes the next
            // chunk size.
            pos += chunk;
            if (pos < length) {
                chunk = str.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block restarts with its own chunk size and key, and finishing it ends the
            // loop.
            lastBlock = true;
            str = "";
            length = str.length();
            chunk = 5;
            key = 122;
            pos = -1;
        }

        strings = decoded;
        // exportTypeName is a blank final, so it can only be assigned here, after the table is
        // filled.
        exportTypeName = strings[4];
    }

}
