/*
 * Keeps a list of XmlDetailEntry items tied to one XML node, with its three element names
 * recovered at class load from one encoded string. parse stores the node and sequence id, then
 * gives each child element whose local name equals names[0] to XmlDetailEntry.parse and adds the
 * result through add. serialize writes names[2] with the valid flag, each entry's bytes, then
 * names[1], which is also TAG_NAME. Unlike FooterSection and XmlGroupList, parse here accepts a
 * node without children and returns an empty list.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ItemList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlDetail extends ItemList<XmlDetailEntry> {

    public static final String TAG_NAME;
    /**
     * Index 0 is the child element name, 1 the tag name written last, 2 the name written first.
     */
    private static final String[] names;

    // decodes the element names used by this list
    static {
        String[] decoded = new String[3];
        int namesCount = 0;
        String staticStr = "";
        int len = staticStr.length();
        int namesLen = 21;
        int currentPos = -1;
        // Each character is XORed with key ^ mask, the mask chosen by index modulo 7; the first
        // character uses 28 ^ 42 = 54.
        int key = 28;
        while (true) {
            // currentPos starts at -1, so this increment makes the first chunk start at 0 and
            // later skips the length character that separates chunks.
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
                        mask = 17;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                suspectedName[currentIndex] = (char) (suspectedName[currentIndex] ^ (key ^ mask));
                currentIndex++;
            } while (currentIndex < suspectedName.length);
            decoded[namesCount++] = new String(suspectedName).intern();
            // After a chunk, currentPos lands on the next length character; with a single source,
            // decoding stops as soon as it reaches the end.
            if ((currentPos += namesLen) >= len) {
                break;
            }
            // The character's numeric value becomes the next chunk's length.
            namesLen = staticStr.charAt(currentPos);
        }
        names = decoded;
        TAG_NAME = names[1];
    }

    public XmlDetail() {
        super(new XmlDetailEntry());
    }

    public byte[] serialize(String prefix, String sequenceId, String charset) {
        final XmlWriter writer = new XmlWriter(sequenceId, charset);
        NodeBase[] uncommentedByte = RegistryElement.getRegistry();
        writer.writeText(prefix + names[2], valid);
        // without a registry the first item is written before any bounds check
        for (int i = 0; ; i++) {
            // With a registry the entries are written in order and the output is returned after
            // names[1]; an empty list writes only the two names.
            if ((uncommentedByte != null || i > 0) && i >= items.size()) {
                writer.writeOpenTag(prefix + names[1]);
                if (uncommentedByte != null) {
                    return writer.getOutput();
                }
            }
            // Each entry turns itself into bytes, which are appended after the ones already
            // written.
            writer.writeRawBytes(items.get(i).serialize(prefix, sequenceId + "", charset));
        }
    }

    public static XmlDetail parse(Node node, int sequenceId) throws XmlEngineException {
        final XmlDetail errors = new XmlDetail();
        errors.setNode(node);
        NodeBase[] uncommentedValue = RegistryElement.getRegistry();
        errors.setIndex(sequenceId);
        final NodeList children = node.getChildNodes();
        for (int i = 0; ; i++) {
            // Only when a registry exists does reaching the end return; there is no count check,
            // so a childless node gives an empty list.
            if (uncommentedValue != null && i >= children.getLength()) {
                return errors;
            }
            String localName = children.item(i).getLocalName();
            if (uncommentedValue != null) {
                // Text, comment and other non-element nodes have a null local name and are passed
                // over.
                if (localName == null) {
                    continue;
                }
                localName = children.item(i).getLocalName();
            }
            if (localName.equals(XmlDetail.names[0])) {
                // Entries are appended through the inherited add method, and each receives the
                // list's sequence id.
                errors.add(XmlDetailEntry.parse(children.item(i), sequenceId));
            }
        }
    }

}
