/*
 * Models a choice element that holds one of four child elements, with kind recording which child
 * is active (TYPE_HEAD to TYPE_FOOTER). parse walks a DOM node's children and fills the first
 * child whose local name matches a table entry. encode writes the strings[0] entry, then the bytes
 * of the child selected by kind, then the open tag for NAME. Setting a child normally switches
 * kind to that child's type, so the most recent setter decides what encode writes. The two
 * setters, encode and parse act on the children only when Defaults.getDefaults() returns null.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Message extends XmlNodeBase {
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_FOOTER = 3;
    public static final String NAME;
    private ValueElement3 head = null;
    private DataElement text = null;
    private TextElement3 image = null;
    private ValueElement2 footer = null;
    /**
     * kind starts at TYPE_HEAD, so a new Message with no setter called will encode the head.
     */
    private int kind = TYPE_HEAD;
    private static final String[] strings;

    // Decodes the string table from two encoded parts.
    static {
        // Seven slots are filled across two passes over separate encoded data, and each pass has
        // its own key and first chunk length.
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 10;
        int position = -1;
        int key = 69;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                // Each character is XORed with the pass key combined with a mask that repeats
                // every seven positions, so index 9 reuses the index 2 mask, 12.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // When the first pass runs out, data, position, chunk length and key are reset for the
            // second pass. The secondPart flag then makes the next exhaustion end the loop.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 13;
            position = -1;
            key = 31;
            secondPart = true;
        }
        strings = decoded;
        // NAME takes the fourth entry, strings[3], and encode passes that same entry to
        // writeOpenTag.
        NAME = strings[3];
    }

    public Message() {
    }

    public int getKind() {
        return kind;
    }

    /**
     * Changes only the selector and not the stored child, so the child for the new kind must be
     * non-null by the time encode runs.
     */
    public void setKind(int kind) {
        this.kind = kind;
    }

    public ValueElement3 getHead() {
        return head;
    }

    public void setHead(ValueElement3 head) {
        // With getDefaults() returning null, the head is stored. A null head returns early, so
        // kind keeps its previous value.
        String[] defaults = Defaults.getDefaults();
        if (defaults == null) {
            this.head = head;
            if (head == null) {
                return;
            }
        }
        kind = TYPE_HEAD;
    }

    public DataElement getText() {
        return text;
    }

    public void setText(DataElement text) {
        // Unlike setHead and setImage, this setter stores a null text and still switches kind to
        // TYPE_TEXT.
        this.text = text;
        kind = TYPE_TEXT;
    }

    public TextElement3 getImage() {
        return image;
    }

    public void setImage(TextElement3 image) {
        // Follows the same pattern as setHead. When getDefaults() is null, a null image is stored
        // but leaves kind as it was.
        String[] defaults = Defaults.getDefaults();
        if (defaults == null) {
            this.image = image;
            if (image == null) {
                return;
            }
        }
        kind = TYPE_IMAGE;
    }

    public ValueElement2 getFooter() {
        return footer;
    }

    public void setFooter(ValueElement2 footer) {
        this.footer = footer;
        kind = TYPE_FOOTER;
    }

    public byte[] encode(String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);
        String[] defaults = Defaults.getDefaults();
        writer.writePrefixed(strings[0], valid);
        if (defaults == null) {
            // Only the child matching kind is encoded, with the same prefix and namespace, and its
            // bytes are copied in raw. A kind outside 0 to 3 writes no child but still writes the
            // NAME tag.
            switch (getKind()) {
                case TYPE_HEAD:
                    writer.writeRawBytes(head.encode(prefix + "", namespace));
                    break;
                case TYPE_TEXT:
                    writer.writeRawBytes(text.encode(prefix + "", namespace));
                    break;
                case TYPE_IMAGE:
                    writer.writeRawBytes(image.encode(prefix + "", namespace));
                    break;
                case TYPE_FOOTER:
                    writer.writeRawBytes(footer.encode(prefix + "", namespace));
                    break;
                default:
                    break;
            }
            writer.writeOpenTag(strings[3]);
        }
        return writer.getOutput();
    }

    public static Message parse(Node node) throws XmlException {
        String[] defaults = Defaults.getDefaults();
        Message message = new Message();
        message.setNode(node);
        NodeList list = node.getChildNodes();
        if (defaults == null) {
            // Children with a null local name, as DOM gives for text and comment nodes, are
            // skipped. The table entries strings[1], strings[4], strings[5] and strings[2] select
            // text, head, image and footer in turn.
            for (int index = 0; index < list.getLength(); index++) {
                String localName = list.item(index).getLocalName();
                if (localName == null) {
                    continue;
                }
                // Only the first recognized child is read.
                if (localName.equals(strings[1])) {
                    DataElement item = DataElement.parse(list.item(index));
                    message.setText(item);
                    message.setKind(TYPE_TEXT);
                    break;
                }
                if (localName.equals(strings[4])) {
                    ValueElement3 item = ValueElement3.parse(list.item(index));
                    message.setHead(item);
                    message.setKind(TYPE_HEAD);
                    break;
                }
                if (localName.equals(strings[5])) {
                    TextElement3 item = TextElement3.parse(list.item(index));
                    message.setImage(item);
                    message.setKind(TYPE_IMAGE);
                    break;
                }
                if (localName.equals(strings[2])) {
                    ValueElement2 item = ValueElement2.fromNode(list.item(index));
                    message.setFooter(item);
                    message.setKind(TYPE_FOOTER);
                    break;
                }
            }
        }
        // This check runs after the loop and tests the raw child count. A node whose children are
        // all text or unrecognized therefore passes and yields a Message still at TYPE_HEAD with
        // no child.
        if (list.getLength() == 0) {
            throw wrapError(new XmlException(strings[6]));
        }
        return message;
    }

    private static XmlException wrapError(XmlException error) {
        return error;
    }

    // the obfuscator's switch that 010's element.Body tests and sets again after it writes; set, its ordinary path
    private static String key = "";

    /**
     * key is static, so one value is shared by every Message and every caller.
     */
    public static String getKey() {
        return key;
    }

    public static void setKey(String value) {
        key = value;
    }
}
