/*
 * Maps one DOM element to a Record and back to XML bytes. parse checks the element name, reads an
 * optional boolean attribute into flag, and hands each recognised child element to
 * StringList.parse, Settings2.parse or Group2.parse, storing the results through the setters.
 * toBytes writes the record tag through XmlWriter, appends the serialized bytes of stringList and
 * extra, and then writes the tag once more. Element and attribute names come from TAGS, which the
 * static initializer decodes once before any of these methods can run.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Record extends NodeBase {

    /**
     * Filled by the static initializer. parse uses indexes 0 and 3 to 7, and indexes 1 and 2 are
     * republished as NAME_ATTR and RECORD_TAG.
     */
    private static final String TAGS[];

    public static final String NAME_ATTR;
    public static final String RECORD_TAG;

    /**
     * Holds the parsed boolean attribute and stays false when the attribute is absent.
     */
    private boolean flag;
    private StringList stringList;
    private Settings2 detail;
    private Group2 extra;
    /**
     * The DOM element this record was parsed from, set by parse.
     */
    private Node node;

    @Override
    public Node getNode() {
        return node;
    }

    @Override
    public void setNode(Node node) {
        this.node = node;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public StringList getStringList() {
        return stringList;
    }

    public void setStringList(StringList stringList) {
        this.stringList = stringList;
    }

    public Settings2 getDetail() {
        return detail;
    }

    public void setDetail(Settings2 detail) {
        this.detail = detail;
    }

    public Group2 getExtra() {
        return extra;
    }

    public void setExtra(Group2 extra) {
        this.extra = extra;
    }

    /**
     * flag starts false, which is also the value parse leaves when the attribute is missing.
     */
    public Record() {
        super();
        this.flag = false;
    }

    /**
     * Throws XmlEngineException with TAGS[3] as the message when the local name is not TAGS[4].
     * Otherwise it returns a Record whose node is the given element.
     */
    public static Record parse(Node node) throws Exception {
        String[] flags = Util.getFlags();
        if(!node.getLocalName().equals(Record.TAGS[4])) {
            throw new XmlEngineException(Record.TAGS[3]);
        }

        Record record = new Record();
        record.setNode(node);
        Node attribute = node.getAttributes().getNamedItem(Record.TAGS[0]);
        Node parent = attribute;
        if (flags == null) {
            if (attribute != null) {
                // new Boolean(String) yields true only for the text "true" in any letter case, so
                // any other value, including an empty one, gives false.
                record.setFlag(new Boolean(attribute.getNodeValue()).booleanValue());
            }
            // Children are then read from the element itself rather than from the attribute.
            parent = node;
        }

        NodeList childNodes = parent.getChildNodes();
        int index = 0;
        // Uses the same two-state loop as the other parsers: checkBounds true tests index against
        // the child count, and false handles the child at index.
        boolean checkBounds = flags == null;
        while (true) {
            if (checkBounds) {
                if (index < childNodes.getLength()) {
                    checkBounds = false;
                    continue;
                }
                record.setNode(node);
                if (flags == null) {
                    return record;
                }
            } else if (flags == null && childNodes.item(index).getLocalName() == null) {
                // children without a local name are skipped
                index++;
                // Non-element children have no local name and are skipped without dispatch.
                checkBounds = true;
                continue;
            }

            String localName = childNodes.item(index).getLocalName();
            // With a non-null Util.getFlags result, children matching TAGS[6] go to Group2.parse
            // instead of StringList.parse.
            if (flags != null) {
                if (localName.equals(Record.TAGS[6])) {
                    record.setExtra(Group2.parse(childNodes.item(index)));
                }
            } else if (localName.equals(Record.TAGS[6])) {
                // Each matching child replaces any earlier value, so when a tag repeats only the
                // last one is kept.
                record.setStringList(StringList.parse(childNodes.item(index)));
            } else if (childNodes.item(index).getLocalName().equals(Record.TAGS[7])) {
                record.setDetail(Settings2.parse(childNodes.item(index)));
            } else if (childNodes.item(index).getLocalName().equals(Record.TAGS[5])) {
                record.setExtra(Group2.parse(childNodes.item(index)));
            }
            index++;
            checkBounds = true;
        }
    }

    /**
     * Builds all output in one XmlWriter: the record tag, then the stringList bytes, then the
     * extra bytes, then the tag again. A null stringList or extra is left out. Each child
     * serializer gets the same prefix and namespace as this writer.
     */
    public byte[] toBytes(String prefix, String namespace) {
        String[] flags = Util.getFlags();
        XmlWriter writer = new XmlWriter(prefix, namespace);
        // valid is a field inherited from NodeBase and is passed along with the tag.
        writer.writePrefixed(Record.RECORD_TAG, valid);
        if(flags == null) {
            if(this.stringList != null) {
                writer.writeRawBytes(this.stringList.toBytes(prefix, namespace));
            }
        }

        if(this.extra != null) {
            writer.writeRawBytes(this.extra.serialize(prefix, namespace));
        }

        // Written last, after all child bytes, so the children sit between the two writes of
        // RECORD_TAG.
        writer.writeOpenTag(Record.RECORD_TAG);
        return writer.getOutput();
    }

    static {
        // Decodes the string table
        String[] tags = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk length comes from this character constant. Later lengths are read from
        // the data, one character before each chunk.
        int chunkLength = '\b';
        int position = -1;
        int key = 63;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                // Each character is XORed with key ^ mask, with the mask cycling through seven
                // values by index modulo 7. The key changes between the two passes.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // tags holds eight entries, so the two passes together must produce no more than eight
            // chunks.
            tags[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Starts the second pass with its own starting length and key. lastPart ends the loop
            // once this data is used up.
            data = "";
            dataLength = "".length();
            chunkLength = '\u001c';
            position = -1;
            key = 111;
            lastPart = true;
        }

        TAGS = tags;
        NAME_ATTR = Record.TAGS[1];
        RECORD_TAG = Record.TAGS[2];
    }
}
