/*
 * Maps one DOM element to an object holding a CellList child and a ColumnList child, and writes it
 * back as bytes. parse scans the element's children and hands each matching one to CellList.parse
 * or ColumnList.parse. serialize writes the opening text, whichever children are set, then the
 * closing tag, all through an XmlWriter. When XmlContext.getPrefix() is non-null, the CellList
 * child is neither read nor written and parse examines only the first child.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ComplexElement extends XmlNodeBase {
    private CellList groupNode = null;
    private ColumnList itemNode = null;
    /**
     * Set at class load to strings[1], the tag serialize writes last.
     */
    public static final String tagName;

    public ColumnList getItemNode() {
        return itemNode;
    }

    public void setItemNode(ColumnList value) {
        itemNode = value;
    }

    public CellList getGroupNode() {
        return groupNode;
    }

    public void setGroupNode(CellList value) {
        groupNode = value;
    }

    /**
     * The group child is written before the item child, and a null child is skipped; changing that
     * order changes the output bytes.
     */
    public byte[] serialize(String pref, String addPrefix, String terminator) {
        XmlWriter writer = new XmlWriter(addPrefix, terminator);

        {
            writer.writePrefixed(pref + strings[0], valid);
            if (XmlContext.getPrefix() == null) {
                if (groupNode != null)
                    writer.writeRawBytes(groupNode.write(pref, addPrefix + "", terminator));
            }
            if (itemNode != null)
                writer.writeRawBytes(itemNode.write(pref, addPrefix + "", terminator));
        }
        writer.writeOpenTag(pref + strings[1]);
        return writer.getOutput();
    }

    public static ComplexElement parse(Node parent, int level) throws XmlException {
        ComplexElement result = new ComplexElement();
        String prefix = XmlContext.getPrefix();
        result.setNode(parent);
        result.setIndex(level);
        NodeList children = parent.getChildNodes();

        for (int i = 0; i < children.getLength(); ++i) {
            String name = children.item(i).getLocalName();
            // DOM text and comment nodes have a null local name and are skipped when no prefix is
            // set.
            if (prefix == null) {
                if (name == null)
                    continue;
                name = children.item(i).getLocalName();
            }

            boolean matches = name.equals(strings[3]);
            if (prefix == null) {
                if (matches) {
                    CellList cellList = CellList.parse(children.item(i), level);
                    result.setGroupNode(cellList);
                    // continue keeps a child already parsed as a CellList from also being tested
                    // against the ColumnList name below.
                    continue;
                }
                matches = children.item(i).getLocalName().equals(strings[2]);
            }
            // With a prefix set, matches still holds the comparison against strings[3], so a first
            // child with that name is parsed as a ColumnList.
            if (matches) {
                ColumnList columnList = ColumnList.parse(children.item(i), level);
                result.setItemNode(columnList);
            }
            if (prefix != null)
                break;
        }
        return result;
    }

    private static final String[] strings;

    // decodes the string table
    static {
        // Two runs fill the four slots in order: the first decoded with key 42 and a first chunk
        // of 10 characters, the second with key 69 and 14. After each chunk, the next character,
        // if any, gives the following chunk's length and is skipped by the offset++ at the loop
        // top.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 10;
        int offset = -1;
        do {
            offset++;
            decoded[count++] = decode(data.substring(offset, offset + chunkLength), 42);
            offset += chunkLength;
            if (offset < dataLength)
                chunkLength = data.charAt(offset);
        } while (offset < dataLength);

        data = "";
        dataLength = "".length();
        chunkLength = 14;
        offset = -1;
        do {
            offset++;
            decoded[count++] = decode(data.substring(offset, offset + chunkLength), 69);
            offset += chunkLength;
            if (offset < dataLength)
                chunkLength = data.charAt(offset);
        } while (offset < dataLength);

        strings = decoded;
        tagName = strings[1];
    }

    /**
     * Each character is XORed with key ^ mask, the mask picked by index mod 7. With key 42 at
     * index 5 the mask is 24 and the XOR value 50, and index 12 uses the same mask. The result is
     * interned.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 56;
                    break;
                case 3:
                    mask = 2;
                    break;
                case 4:
                    mask = 43;
                    break;
                case 5:
                    mask = 24;
                    break;
                default:
                    mask = 29;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
