package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class GroupElement extends XmlBase {
    public static final String tagName;

    // decodes the obfuscated string table; each block holds length-prefixed pieces and has its own key
    static {
        String[] values = new String[4];
        String[] blocks = {"", ""};
        char[] firstLengths = {'\u0007', '\u0007'};
        int[] keys = {3, 110};
        int count = 0;
        for (int part = 0; part < blocks.length; part++) {
            String encoded = blocks[part];
            int end = encoded.length();
            char length = firstLengths[part];
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = encoded.substring(pos, pos + length).toCharArray();
                int o = 0;
                do {
                    int p;
                    switch (o % 7) {
                        case 0:
                            p = 105;
                            break;
                        case 1:
                            p = 99;
                            break;
                        case 2:
                            p = 73;
                            break;
                        case 3:
                            p = 87;
                            break;
                        case 4:
                            p = 117;
                            break;
                        case 5:
                            p = 35;
                            break;
                        default:
                            p = 50;
                    }
                    chars[o] = (char) (chars[o] ^ (keys[part] ^ p));
                    o++;
                } while (o < chars.length);
                values[count++] = new String(chars).intern();
                pos += length;
                if (pos >= end) {
                    break;
                }
                length = encoded.charAt(pos);
            }
        }
        strings = values;
        tagName = GroupElement.strings[0];
    }

    private static final String[] strings;
    private ListElement nested = null;
    private LinkElement link = null;

    public LinkElement getLink() {
        return link;
    }

    public void setLink(LinkElement link) {
        this.link = link;
    }

    public ListElement getNested() {
        return nested;
    }

    public void setNested(ListElement nested) {
        this.nested = nested;
    }

    public byte[] toBytes(String prefix, String encoding, String lineSeparator) {
        boolean b = Flags.isDisabled();
        XmlWriter writer = new XmlWriter(encoding, lineSeparator);
        writer.writePrefixed(prefix + strings[2], dirty);
        writer.writeRawBytes(this.link.toBytes(prefix, encoding + "", lineSeparator));
        do {
            if (b)
                break;
            if (this.nested != null)
                writer.writeRawBytes(this.nested.serialize(prefix, encoding + "", lineSeparator));
            writer.writeOpenTag(prefix + strings[0]);
        } while (false);
        return writer.getOutput();
    }

    public static GroupElement parse(Node node, int index) throws XmlException {
        GroupElement res = new GroupElement();
        res.setNode(node);
        res.setIndex(index);
        boolean b = Flags.isEnabled();
        NodeList nodeList = node.getChildNodes();
        int i = 0;
        while (i < nodeList.getLength()) {
            String string;
            do {
                string = nodeList.item(i).getLocalName();
                if (b) {
                    if (string == null)
                        break;
                    string = nodeList.item(i).getLocalName();
                }
                boolean matches = string.equals(strings[3]);
                if (b) {
                    if (matches)
                        res.setNested(ListElement.parse(nodeList.item(i), index));
                    matches = nodeList.item(i).getLocalName().equals(strings[1]);
                }
                if (matches)
                    res.setLink(LinkElement.parse(nodeList.item(i), index));
            } while (false);
            ++i;
            if (!b)
                break;
        }
        return res;
    }
}
