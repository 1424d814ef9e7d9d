/*
 * Holds a list of DecryptingTaskItem entries plus a certificate serial string, and converts the
 * list to and from XML. decode walks the children of a DOM node and passes each child whose local
 * name equals strings[3] to DecryptingTaskItem.decode, in document order. encodeXML writes the
 * opening markup, appends each item's own encoded bytes, then writes strings[1]. Both methods read
 * DataObject.isEnabled() once at the start and take a shorter path when it is false. Element names
 * come from a string table that the static initializer builds once, and the same initializer sets
 * elementName.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

@SuppressWarnings("all")
public class DecryptingTask extends NodeHolder {

    public static final String elementName;
    /**
     * Starts empty, so encoding with no items writes only the opening and closing markup. The
     * setter replaces the reference, and a null list makes encodeXML throw NullPointerException at
     * iterator().
     */
    private List<DecryptingTaskItem> decryptingTaskItems = new ArrayList<>();
    private String decryptingCertSerial = null;

    private static final String[] strings;


    public List<DecryptingTaskItem> getDecryptingTaskItems() {
        return decryptingTaskItems;
    }

    public void setDecryptingTaskItems(List<DecryptingTaskItem> decryptingTaskItems) {
        this.decryptingTaskItems = decryptingTaskItems;
    }

    public String getDecryptingCertSerial() {
        return decryptingCertSerial;
    }

    public void setDecryptingCertSerial(String decryptingCertSerial) {
        this.decryptingCertSerial = decryptingCertSerial;
    }

    public byte[] encodeXML(String padding, String newLine) {
        XmlWriter xmlWriter = new XmlWriter(padding, newLine);
        // The flag is copied into a local, so it is read only once for the whole encode.
        boolean enabled = DataObject.isEnabled();
        xmlWriter.writePrefixed(strings[0], modified);
        Iterator<DecryptingTaskItem> iterator = decryptingTaskItems.iterator();
        while (iterator.hasNext()) {
            // Each item gets the same padding and returns complete bytes, which are appended
            // unchanged.
            xmlWriter.writeRawBytes(iterator.next().encodeXML(padding + "", newLine));
            // without the flag only the first item is written and the element is left open
            if (!enabled) return xmlWriter.getOutput();
        }
        // The closing name is also elementName. With two items and the flag on, the output is the
        // opening, item one, item two, then this close.
        xmlWriter.writeOpenTag(strings[1]);
        return xmlWriter.getOutput();
    }

    public static DecryptingTask decode(Node node) throws XmlException {
        boolean enabled = DataObject.isEnabled();
        DecryptingTask result = new DecryptingTask();
        // The node is stored before the children are parsed, so it is set whether or not any child
        // matches.
        result.setNode(node);

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            // When the flag is off the loop ends at once and the result has no items, but the
            // empty-children check below still runs.
            if (!enabled) break;
            String name = nodeList.item(i).getLocalName();
            // In DOM, getLocalName returns null for text, comment and DOM Level 1 nodes, so these
            // are skipped.
            if (name == null) continue;
            if (name.equals(strings[3])) {
                Node temp = nodeList.item(i);
                DecryptingTaskItem decryptingTaskItem = DecryptingTaskItem.decode(temp);
                result.decryptingTaskItems.add(decryptingTaskItem);
            }
        }
        // The count includes whitespace text nodes, so only an element with no child nodes at all
        // throws, and it throws after the loop.
        if (nodeList.getLength() == 0) throw new XmlException(strings[2]);
        return result;
    }

    // decodes the packed string table
    static {
        // Fills four slots. Each pass takes length chars starting at pos and XORs every char with
        // key ^ mask, where the mask cycles through seven constants by index. For example, index 0
        // uses 9 ^ 70 = 79, and index 7 wraps back to the same mask. The char after a chunk gives
        // the next chunk's length. When the first text runs out, a second text is read with its
        // own length and key, and the loop stops once that one ends too.
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int length = 14;
        int key = 9;
        int pos = -1;
        boolean secondPart = false;
        while (true) {
            // pos starts at -1 and is incremented first, so the first chunk begins at 0 and later
            // chunks begin just past their length char.
            pos++;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int idx = 0;
            do {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                idx++;
            } while (idx < chars.length);
            // count indexes a four-slot array, so a fifth chunk would throw
            // ArrayIndexOutOfBoundsException.
            decoded[count++] = new String(chars).intern();
            pos += length;
            if (pos < packed.length()) {
                length = packed.charAt(pos);
            } else if (!secondPart) {
                secondPart = true;
                packed = "";
                length = 43;
                key = 99;
                pos = -1;
            } else {
                break;
            }
        }
        strings = decoded;
        // Must follow the assignment of strings, because it reads the finished table.
        elementName = strings[1];
    }
}
