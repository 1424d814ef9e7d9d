package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlBase {
    public static final String elementName;
    private RowGroup body;
    private ItemGroup header;
    private static final String[] strings;

    public Section2() {
        this.body = null;
        this.header = null;
    }

    public ItemGroup getHeader() {
        return this.header;
    }

    public void setHeader(ItemGroup group) {
        this.header = group;
    }

    public RowGroup getBody() {
        return this.body;
    }

    public void setBody(RowGroup group) {
        this.body = group;
    }

    public byte[] serialize(String text1, String text2, String text3) {
        boolean flag1;
        boolean enabled;
        XmlWriter writer;

        flag1 = Flags.isPrimarySet();
        writer = new XmlWriter(text2, text3);
        writer.writePrefixed(text1 + strings[1], this.dirty);
        enabled = flag1;
        if (enabled) {
            if (this.body != null) {
                writer.writeRawBytes(this.body.serialize(text1, text2 + "", text3));
            }
        }
        if (this.header != null) {
            writer.writeRawBytes(this.header.serialize(text1, text2 + "", text3));
        }
        writer.writeOpenTag(text1 + strings[3]);
        return writer.getOutput();
    }

    public static Section2 parse(Node node, int index) throws XmlException {
        Section2 section;
        NodeList list;
        boolean flag1;
        String str1;
        boolean enabled;
        section = new Section2();
        flag1 = Flags.isSecondarySet();
        section.setNode(node);
        section.setIndex(index);
        list = node.getChildNodes();
        int position = 0;
        enabled = flag1;
        while (position < list.getLength()) {
            str1 = list.item(position).getLocalName();
            if (enabled) {
                // With the flag set only the first child is examined.
                if (str1.equals(strings[2])) {
                    section.setHeader(ItemGroup.parse(list.item(position), index));
                }
                break;
            }
            if (str1 != null) {
                str1 = list.item(position).getLocalName();
                if (str1.equals(strings[2])) {
                    section.setBody(RowGroup.parse(list.item(position), index));
                } else if (list.item(position).getLocalName().equals(strings[0])) {
                    section.setHeader(ItemGroup.parse(list.item(position), index));
                }
            }
            position++;
        }
        return section;
    }

    private static XmlException passThrough(XmlException exception) {
        return exception;
    }

    // Decodes both packed tables; every part after the first is preceded by its length.
    private static String[] unpackStrings(String text1, String text2) {
        String[] result = new String[4];
        int count = 0;
        String source = text1;
        int limit = source.length();
        char cursor = '\u000e';
        int offset = -1;
        int boost = 56;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = source.substring(offset, offset + cursor).toCharArray();
            int v0 = 0;
            do {
                int mix;
                switch (v0 % 7) {
                    case 0:
                        mix = 101;
                        break;
                    case 1:
                        mix = 77;
                        break;
                    case 2:
                        mix = 118;
                        break;
                    case 3:
                        mix = 81;
                        break;
                    case 4:
                        mix = 32;
                        break;
                    case 5:
                        mix = 57;
                        break;
                    default:
                        mix = 7;
                        break;
                }
                chars[v0] = (char) (chars[v0] ^ (boost ^ mix));
                v0++;
            } while (v0 < chars.length);
            result[count++] = new String(chars).intern();
            if ((offset += cursor) < limit) {
                cursor = source.charAt(offset);
                continue;
            }
            if (secondPart) {
                return result;
            }
            source = text2;
            limit = source.length();
            cursor = '\f';
            offset = -1;
            boost = 126;
            secondPart = true;
        }
    }

    static {
        strings = unpackStrings("", "");
        elementName = strings[3];
    }
}
