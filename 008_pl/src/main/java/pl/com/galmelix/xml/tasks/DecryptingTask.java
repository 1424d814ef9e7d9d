/*
 * Models a decrypting task as an ordered list of item objects and converts it to and from XML.
 * decode walks a DOM node's children and passes each child whose local name matches a table entry
 * to DecryptingTaskItem.decode, keeping the results in document order. encodeXML writes an opening
 * value, then each item's own encoded bytes in list order, then a closing element. Element and
 * error names come from a string table that the static initializer fills before any method can
 * run, and tagName is taken from that table.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class DecryptingTask extends XmlBase {
    /**
     * Set from table entry 2, the same name encodeXML writes as its closing element.
     */
    public static final String tagName;
    /**
     * The constructor starts this as an empty list, so encoding and decoding never meet null
     * unless a caller sets it.
     */
    private List<DecryptingTaskItem> items;
    private String certSerial;
    private static final String[] decodedStrings;

    public List<DecryptingTaskItem> getDecryptingTaskItems() {
        return this.items;
    }

    public void setDecryptingTaskItems(List<DecryptingTaskItem> items) {
        this.items = items;
    }

    public String getDecryptingCertSerial() {
        return this.certSerial;
    }

    public void setDecryptingCertSerial(String serial) {
        this.certSerial = serial;
    }

    public DecryptingTask() {
        this.items = new ArrayList();
        this.certSerial = null;
    }

    public byte[] encodeXML(String prefix, String encoding) {
        // A nonzero flag makes the loop return after the first item, before the closing element is
        // written. With an empty list the loop body never runs, so only the opening and closing
        // parts are written.
        int n = DataObject.getFlag();
        XmlWriter writer = new XmlWriter(prefix, encoding);
        writer.writeValue(decodedStrings[0], this.dirty);
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            DecryptingTaskItem item = (DecryptingTaskItem) it.next();
            // Each item encodes itself with the same prefix and encoding, and its bytes are copied
            // as they are into this writer.
            writer.writeRawBytes(item.encodeXML(prefix + "", encoding));
            if (n != 0) {
                return writer.toByteArray();
            }
        }
        writer.writeElement(decodedStrings[2]);
        return writer.toByteArray();
    }

    public static DecryptingTask decode(Node node) throws XmlException {
        int flag = DataObject.getFlag();
        DecryptingTask task = new DecryptingTask();
        task.setNode(node);
        NodeList childNodes = node.getChildNodes();
        int i = 0;
        // Children are visited in document order. With a nonzero flag none are visited, and the
        // task comes back with no items.
        while (i < childNodes.getLength() && flag == 0) {
            String localName;
            // Text and comment nodes have a null local name and are skipped, so children text,
            // item, text, item give two items.
            if (childNodes.item(i).getLocalName() != null) {
                localName = childNodes.item(i).getLocalName();
                if (localName.equals(decodedStrings[3])) {
                    DecryptingTaskItem decode = DecryptingTaskItem.decode(childNodes.item(i));
                    task.items.add(decode);
                }
            }
            i++;
        }
        // The check counts all children, not matches. A node holding only whitespace text passes
        // and returns an empty task, while a node with no children is rejected.
        if (childNodes.getLength() == 0) {
            throw new XmlException(decodedStrings[1]);
        }
        return task;
    }

    // Decodes the encoded string table, segment by segment.
    static {
        String[] strings = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // After the first segment, each segment's length is read from the character that follows
        // the previous segment.
        int segmentLength = 14;
        int position = -1;
        int key = 36;
        boolean lastPart = false;
        while (true) {
            ++position;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 119;
                        break;
                    }
                    case 1: {
                        mask = 21;
                        break;
                    }
                    case 2: {
                        mask = 23;
                        break;
                    }
                    case 3: {
                        mask = 59;
                        break;
                    }
                    case 4: {
                        mask = 119;
                        break;
                    }
                    case 5: {
                        mask = 7;
                        break;
                    }
                    default: {
                        mask = 46;
                        break;
                    }
                }
                // Each character is XORed with key ^ mask, where mask is picked by index modulo 7,
                // so index 7 reuses the mask of index 0.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            // lastPart limits decoding to two passes; when the second source is used up, the loop
            // exits.
            if (lastPart) {
                break;
            }
            // The second part is decoded with a different key.
            encoded = "";
            encodedLength = "".length();
            segmentLength = 14;
            position = -1;
            key = 127;
            lastPart = true;
        }
        // tagName is assigned only after the table is filled, because it reads entry 2.
        decodedStrings = strings;
        tagName = decodedStrings[2];
    }
}
