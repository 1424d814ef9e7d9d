/*
 * Manages a list of XmlGroup items for one XML element, with its element names and an error
 * message recovered at class load from two encoded sources. parse collects every child element
 * whose local name equals names[3], parsed by XmlGroup.parse, and rejects a node that has no child
 * nodes, using names[0] as the message. serialize writes names[2] with the valid flag, the bytes
 * each group produces from encode, and then names[1], which is TAG_NAME. Both methods take their
 * bounds-checked path when RegistryElement.getRegistry() returns a non-null array, and the
 * sequence id is stored as the index and handed to each group.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ItemList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlGroupList extends ItemList<XmlGroup> {

    public static final String TAG_NAME;
    /**
     * Index 0 is the error message, 1 the tag name written last, 2 the name written first, 3 the
     * child element name.
     */
    private static final String[] names;

    // decodes the element names and the error message, taken from two encoded sources
    static {
        String[] decoded = new String[4];
        int namesCount = 0;
        String staticStr = "";
        int len = staticStr.length();
        // The first chunk is 48 characters starting at 0; after it, the character at position 48
        // holds the next length, and the increment at the top of the loop skips past it.
        int namesLen = 48;
        int currentPos = -1;
        // Each character is XORed with key ^ mask, the mask cycling by index modulo 7; for the
        // first character 62 ^ 42 = 20.
        int key = 62;
        boolean secondPart = false;
        while (true) {
            currentPos++;
            char[] suspectedName = staticStr.substring(currentPos, currentPos + namesLen).toCharArray();
            int currentIndex = 0;
            do {
                int mask;
                switch (currentIndex % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                suspectedName[currentIndex] = (char) (suspectedName[currentIndex] ^ (key ^ mask));
                currentIndex++;
            } while (currentIndex < suspectedName.length);
            // Interned names also compare equal by identity; the array has room for four, and more
            // chunks would throw.
            decoded[namesCount++] = new String(suspectedName).intern();
            if ((currentPos += namesLen) < len) {
                namesLen = staticStr.charAt(currentPos);
                continue;
            }
            // After the first source ends, the block below switches to the second one with length
            // 19 and key 98; the flag stops the loop when that one ends too.
            if (secondPart) {
                break;
            }
            staticStr = "";
            len = staticStr.length();
            namesLen = 19;
            currentPos = -1;
            key = 98;
            secondPart = true;
        }
        names = decoded;
        TAG_NAME = names[1];
    }

    public XmlGroupList() {
        super(new XmlGroup());
    }

    public byte[] serialize(String prefix, String sequenceId, String charset) {
        XmlWriter writer = new XmlWriter(sequenceId, charset);
        NodeBase[] uncommentedByte = RegistryElement.getRegistry();
        writer.writeText(prefix + names[2], valid);
        // without a registry the first item is written before any bounds check
        for (int i = 0; ; i++) {
            // With a registry present, the end of the list writes names[1] and returns; an empty
            // list writes only the opening and closing names.
            if ((uncommentedByte != null || i > 0) && i >= items.size()) {
                writer.writeOpenTag(prefix + names[1]);
                if (uncommentedByte != null) {
                    return writer.getOutput();
                }
            }
            // Groups are written through encode, not serialize, and their bytes are appended in
            // list order.
            writer.writeRawBytes(items.get(i).encode(prefix, sequenceId + "", charset));
        }
    }

    public static XmlGroupList parse(Node node, int sequenceId) throws XmlEngineException {
        XmlGroupList groups = new XmlGroupList();
        groups.setNode(node);
        NodeBase[] uncommentedValue = RegistryElement.getRegistry();
        groups.setIndex(sequenceId);
        NodeList children = node.getChildNodes();
        for (int i = 0; ; i++) {
            boolean validElement;
            if ((uncommentedValue != null || i > 0) && i >= children.getLength()) {
                int count = children.getLength();
                if (uncommentedValue != null) {
                    // count covers every child node, so whitespace alone avoids the exception and
                    // returns an empty list; only a node with no children throws.
                    if (count == 0) {
                        throw new XmlEngineException(names[0]);
                    }
                    return groups;
                }
                validElement = count != 0;
            } else {
                String localName = children.item(i).getLocalName();
                if (uncommentedValue != null) {
                    // Non-element nodes report a null local name and are skipped; continue still
                    // advances i.
                    if (localName == null) {
                        continue;
                    }
                    localName = children.item(i).getLocalName();
                }
                validElement = localName.equals(names[3]);
            }
            if (validElement) {
                // Each matching child is parsed with the list's own sequence id and appended
                // straight to items.
                XmlGroup g = XmlGroup.parse(children.item(i), sequenceId);
                groups.items.add(g);
            }
        }
    }
}
