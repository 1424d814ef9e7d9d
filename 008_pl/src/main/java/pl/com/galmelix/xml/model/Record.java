/*
 * Models one element that carries an optional boolean attribute and up to three nested lists,
 * parsed from DOM and written back as binary XML. fromNode validates the element name, reads the
 * attribute into enabled, and dispatches each child by local name to NameList.fromNode,
 * ExtraList.parse or ItemList.parse. serialize has each present nested list build its own bytes
 * with the same userAgent and version, and splices them between the outer writeValue and
 * writeElement calls.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BinXmlWriter;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Record extends XmlBase {

    public static final String tagName;

    public static final String valueTag;

    private NameList nameList;
    private ExtraList extraList;
    private ItemList group;
    /**
     * The DOM element this record was parsed from, returned by getNode.
     */
    private Node node;
    /**
     * Stays false unless the attribute parses as true.
     */
    private boolean enabled = false;

    private static final String[] names;

    static {
        String[] temp = new String[8];
        int temp_index = 0;
        String s = "";
        int len = s.length();
        int step = 38;
        int key = 55;
        boolean secondBlock = false;
        int j = -1;
        // This is the same segment-and-XOR loop as in NameList; its second block restarts with a
        // first length of 8 and key 93.
        while (true) {
            j++;
            char[] chars = s.substring(j, j + step).toCharArray();
            // each character is xor-ed with the key and a position-dependent mask
            int i = 0;
            do {
                int mask;
                // In the first block, position 0 uses mask 12, so chars are XORed with 55 ^ 12 =
                // 59.
                switch (i % 7) {
                case 0: mask = 12; break;
                case 1: mask = 63; break;
                case 2: mask = 37; break;
                case 3: mask = 90; break;
                case 4: mask = 76; break;
                case 5: mask = 105; break;
                default: mask = 125; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            temp[temp_index++] = new String(chars).intern();
            j += step;
            if (j < len) {
                step = s.charAt(j);
                continue;
            }
            if (secondBlock) {
                break;
            }
            s = "";
            len = s.length();
            step = 8;
            key = 93;
            j = -1;
            secondBlock = true;
        }
        names = temp;
        // Slot 3 is tagName, and it is also the name fromNode accepts and the name serialize
        // closes with.
        tagName = names[3];
        valueTag = names[6];
    }

    public Record() {
    }

    @Override
    public Node getNode() {
        return node;
    }

    @Override
    public void setNode(Node node) {
        this.node = node;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the nameList
     */
    public NameList getNameList() {
        return nameList;
    }

    /**
     * @param nameList the nameList to set
     */
    public void setNameList(NameList nameList) {
        this.nameList = nameList;
    }

    /**
     * @return the extraList
     */
    public ExtraList getExtraList() {
        return extraList;
    }

    /**
     * @param extraList the extraList to set
     */
    public void setExtraList(ExtraList extraList) {
        this.extraList = extraList;
    }

    /**
     * @return the group
     */
    public ItemList getGroup() {
        return group;
    }

    /**
     * @param group the group to set
     */
    public void setGroup(ItemList group) {
        this.group = group;
    }

    public static Record fromNode(Node n) throws Exception {
        if (n.getLocalName().equals(names[3])) {
            Record r = new Record();
            r.setNode(n);

            Node attr = n.getAttributes().getNamedItem(names[2]);
            if (attr != null) {
                String bv = attr.getNodeValue();
                // Boolean(String) is true only for "true" in any letter case, so "yes" or "1"
                // leaves enabled false.
                r.setEnabled(new Boolean(bv).booleanValue());
            }

            NodeList children = n.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                // Children are matched in document order, so a repeated child of the same kind
                // replaces the one parsed before it; unmatched names are ignored.
                String name = children.item(i).getLocalName();
                if (name == null) {
                    continue;
                }

                if (name.equals(names[4])) {
                    // NameList.fromNode throws XmlException if this child's name does not match
                    // the name NameList expects, and that aborts the whole record parse.
                    NameList nameList = NameList.fromNode(children.item(i));
                    r.setNameList(nameList);
                } else {
                    boolean test = children.item(i).getLocalName().equals(names[1]);
                    if (test) {
                        ExtraList extraList = ExtraList.parse(children.item(i));
                        r.setExtraList(extraList);
                    } else {
                        boolean test2 = children.item(i).getLocalName().equals(names[7]);
                        if (test2) {
                            r.setGroup(ItemList.parse(children.item(i)));
                        }
                    }
                }
            }

            r.setNode(n);
            return r;
        } else {
            throw new XmlException(names[0]);
        }
    }

    public byte[] serialize(String userAgent, String version) {
        BinXmlWriter writer = new BinXmlWriter(userAgent, version);

        writer.writeValue(names[5], dirty);
        if (nameList != null) {
            // Nested lists are serialized by their own writers and copied in as raw bytes, so the
            // order here fixes the output order: the names list first, then the group.
            writer.writeRawBytes(nameList.serialize(userAgent, version));
        }
        if (extraList != null) {
            // the extra list is not written out
        }
        if (group != null) {
            writer.writeRawBytes(group.serialize(userAgent, version));
        }
        writer.writeElement(names[3]);

        return writer.toByteArray();
    }
}
