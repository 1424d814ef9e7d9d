/*
 * Models a footer XML element with an optional text attribute and up to three optional children: a
 * group, a group list and a section. serialize writes the opening tag and attribute, then the
 * bytes each child produces for itself, in group, list, section order, then the closing tag, all
 * through one XmlWriter. read builds an instance from a DOM node, records the node and index, and
 * passes each child element whose local name matches to that child type's parser with the same
 * index. The tag and attribute names come from a string table that the static initializer builds
 * once.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Footer extends NodeBase {
    /**
     * String table filled by the static initializer; serialize and read pick names from it by
     * fixed position.
     */
    private static final String[] strings;
    public static final String TAG;
    private String __text;
    private GroupElement group;
    private XmlGroupList list;
    private FooterSection section;

    public String getText() {
        return this.__text;
    }

    public void setText(String text) {
        this.__text = text;
    }

    public GroupElement getGroup() {
        return this.group;
    }

    public void setGroup(GroupElement group) {
        this.group = group;
    }

    public XmlGroupList getList() {
        return this.list;
    }

    public void setList(XmlGroupList list) {
        this.list = list;
    }

    public FooterSection getSection() {
        return this.section;
    }

    public void setSection(FooterSection section) {
        this.section = section;
    }

    public Footer() {
        this.__text = null;
        this.group = null;
        this.list = null;
        this.section = null;
    }

    /**
     * Null fields are skipped. Children get the same prefix, namespace and indent, and their bytes
     * are copied in unchanged, so their nesting depends on their own serialize output.
     */
    public byte[] serialize(String prefix, String ns, String ind) {
        XmlWriter writer = new XmlWriter(ns, ind);
        writer.writeIndented(prefix + strings[0]);

        NodeBase[] R = RegistryElement.getRegistry();

        if(R != null) {
            if(this.__text != null) {
                writer.writeAttribute(strings[6], this.__text);
            }

            writer.writeBlankLine(this.valid);

            if(this.group != null) {
                writer.writeRawBytes(this.group.serialize(prefix, String.valueOf(ns), ind));
            }

            if(this.list != null) {
                writer.writeRawBytes(this.list.serialize(prefix, String.valueOf(ns), ind));
            }
        }

        if(this.section != null) {
            writer.writeRawBytes(this.section.serialize(prefix, String.valueOf(ns), ind));
        }

        // strings[1] is also TAG, so the closing name matches the public tag constant.
        writer.writeOpenTag(prefix + strings[1]);
        return writer.getOutput();
    }

    /**
     * If the text attribute is absent, text stays null. Children are read in document order with
     * the index passed on unchanged.
     */
    public static Footer read(Node node, int index) throws XmlEngineException {
        Footer instance = new Footer();
        NodeBase[] R = RegistryElement.getRegistry();
        instance.setNode(node);
        instance.setIndex(index);

        NamedNodeMap attributes = node.getAttributes();
        Node textNode = attributes.getNamedItem(strings[2]);

        if(R != null) {
            if(textNode != null) {
                instance.setText(attributes.getNamedItem(strings[6]).getNodeValue());
            }
            textNode = node;
        }

        NodeList children = textNode.getChildNodes();
        Object obj = null;

        // The loop has no condition of its own; it ends by returning once i passes the child
        // count.
        for(int i = 0; ; ++i) {
            if(R != null && i >= children.getLength()) {
                return instance;
            }

            String tag = children.item(i).getLocalName();
            // DOM returns a null local name for text, comment and similar non-element nodes, so
            // those are passed over.
            if(R != null && tag == null) {
                continue;
            }

            boolean cont = tag.equals(strings[3]);

            if(R != null) {
                if(cont) {
                    obj = GroupElement.read(children.item(i), index);
                    instance.setGroup((GroupElement)obj);
                }

                // Each child is tested against all three names, so a later child with the same
                // name replaces an earlier one: the last match wins.
                cont = children.item(i).getLocalName().equals(strings[5]);
                if(cont) {
                    obj = XmlGroupList.parse(children.item(i), index);
                    instance.setList((XmlGroupList)obj);
                }

                cont = children.item(i).getLocalName().equals(strings[4]);
            }

            if(cont) {
                obj = FooterSection.parse(children.item(i), index);
                instance.setSection((FooterSection)obj);
            }
        }
    }

    // decodes the packed string table: two blocks, each with its own key
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0016';
        int position = -1;
        int key = 22;
        boolean lastBlock = false;

        while(true) {
            ++position;
            // position was already moved past the length character, so the segment starts right
            // after it.
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;

            do {
                int mask;
                switch(index % 7) {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 4;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 66;
                    break;
                }

                // The XOR value is key ^ mask, with the mask cycling on index % 7. Example: index
                // 8 gives 8 % 7 = 1, mask 44, and 22 ^ 44 = 58.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while(index < chars.length);

            // Each decoded segment fills the next slot, so strings are stored in the order they
            // appear in the packed data.
            decoded[count++] = (new String(chars)).intern();
            position += segmentLength;
            // While data remains, the character after the segment gives the next segment's length.
            if(position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }

            if(lastBlock) {
                break;
            }

            // Switches to the second block with its own key and first length; setting lastBlock
            // makes the loop stop after this block.
            packed = "";
            packedLength = "".length();
            segmentLength = '\b';
            position = -1;
            key = 37;
            lastBlock = true;
        }

        strings = decoded;
        TAG = strings[1];
    }
}
