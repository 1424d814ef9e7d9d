package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element formularza.
 */
public class Form extends XmlElement {

    private TextElement3 header;
    private Footer footer;
    private Details summary;

    private List<Item> items = new ArrayList<Item>();

    public Details getSummary() {
        return summary;
    }

    public void setSummary(Details summary) {
        this.summary = summary;
    }

    public TextElement3 getHeader() {
        return header;
    }

    public Footer getFooter() {
        return footer;
    }

    public void setHeader(TextElement3 header) {
        this.header = header;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public byte[] serialize(String sourceCharset, String targetCharset) {
        XmlWriter w = new XmlWriter(sourceCharset, targetCharset);
        w.writePrefixed(STRINGS[0], dirty);
        if (summary != null) {
            w.writeRawBytes(summary.toBytes(sourceCharset + "", targetCharset));
        }
        if (header != null) {
            w.writeRawBytes(header.serialize(sourceCharset + "", targetCharset));
        }
        if (footer != null) {
            w.writeRawBytes(footer.build(sourceCharset + "", targetCharset));
        }
        if (items != null && !items.isEmpty()) {
            for (Item item : items) {
                w.writeRawBytes(item.toXml(sourceCharset, targetCharset));
            }
        }
        w.writeOpenTag(TAG_NAME);
        return w.getOutput();
    }

    public static Form parse(Node node) throws XmlException {
        Form form = new Form();
        form.setNode(node);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            String iName = nodes.item(i).getLocalName();
            if (iName != null) {
                if (iName.equals(STRINGS[4])) {
                    form.setHeader(TextElement3.fromNode(nodes.item(i)));
                } else if (iName.equals(STRINGS[2])) {
                    form.setFooter(Footer.parse(nodes.item(i)));
                } else if (iName.equals(STRINGS[3])) {
                    form.setSummary(Details.parse(nodes.item(i)));
                } else if (iName.equals(STRINGS[6])) {
                    form.addItem(Item.parse(nodes.item(i)));
                }
            }
        }
        if (nodes.getLength() == 0) {
            throw new XmlException(STRINGS[5]);
        }
        return form;
    }

    public static final String TAG_NAME;
    private static final String[] STRINGS;

    static {
        // Decodes the string table: every chunk is XOR-ed with the current key and a 7-entry mask.
        String[] tmp = new String[7];
        int i = 0;
        String temp = "";
        int len = temp.length();
        char forMax = '\u0003';
        int pos = -1;
        outer:
        while (true) {
            int coeff = 42;
            pos++;
            String subStr = temp.substring(pos, pos + forMax);
            int stage = -1;
            while (true) {
                char[] arr = subStr.toCharArray();
                int ik = 0;
                do {
                    int coeffmod;
                    switch (ik % 7) {
                        case 0:
                            coeffmod = 115;
                            break;
                        case 1:
                            coeffmod = 114;
                            break;
                        case 2:
                            coeffmod = 49;
                            break;
                        case 3:
                            coeffmod = 127;
                            break;
                        case 4:
                            coeffmod = 119;
                            break;
                        case 5:
                            coeffmod = 56;
                            break;
                        default:
                            coeffmod = 117;
                            break;
                    }
                    arr[ik] = (char) (arr[ik] ^ (coeff ^ coeffmod));
                    ik++;
                } while (ik < arr.length);
                String intStr = (new String(arr)).intern();
                switch (stage) {
                    case 0:
                        tmp[i++] = intStr;
                        pos += forMax;
                        if (pos < len) {
                            forMax = temp.charAt(pos);
                            break;
                        }
                        STRINGS = tmp;
                        TAG_NAME = STRINGS[1];
                        break outer;
                    default:
                        tmp[i++] = intStr;
                        pos += forMax;
                        if (pos < len) {
                            forMax = temp.charAt(pos);
                            continue outer;
                        }
                        temp = "";
                        len = temp.length();
                        forMax = ' ';
                        pos = -1;
                        break;
                }
                coeff = 23;
                pos++;
                subStr = temp.substring(pos, pos + forMax);
                stage = 0;
            }
        }
    }
}
