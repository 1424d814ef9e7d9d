package pl.com.galmelix.xml.signature3;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;

public class Page extends XmlNodeBase {
    private String title = null;
    private Header2 header = null;
    private List<ItemRecord> items = new ArrayList<>();
    private Footer3 footer = null;
    public static final String ELEMENT_NAME;
    private static final String[] STRINGS;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ItemRecord> getItems() {
        return items;
    }

    public void setItems(List<ItemRecord> items) {
        this.items = items;
    }

    public Header2 getHeader() {
        return header;
    }

    public void setHeader(Header2 header) {
        this.header = header;
    }

    public byte[] toBytes(String indentation, String indentInc) {
        String[] flags = AbstractSerializer.getStrings();
        XmlWriter wr = new XmlWriter(indentation, indentInc);
        wr.writeIndented(Settings2.getPrefix() + STRINGS[5]);
        if (flags != null) {
            if (this.title != null) {
                wr.writeAttribute(STRINGS[4], this.title);
            }
            wr.writeBlankLine(valid);
        }
        if (flags != null) {
            if (this.header != null) {
                wr.writeRawBytes(this.header.toBytes(indentation + "", indentInc));
            }
        }
        children: {
            if (flags != null) {
                if (this.items != null) {
                    for (ItemRecord n : this.items) {
                        wr.writeRawBytes(n.serialize(indentation + "", indentInc));
                        if (flags == null) {
                            return wr.getOutput();
                        }
                    }
                    // the footer is only written when there is no item list
                    break children;
                }
            }
            if (this.footer != null) {
                wr.writeRawBytes(this.footer.toBytes(indentation + "", indentInc));
            }
        }
        wr.writeOpenTag(Settings2.getPrefix() + STRINGS[0]);
        return wr.getOutput();
    }

    public static Page parse(Node node) throws XmlException {
        String[] flags = AbstractSerializer.getStrings();
        Page page = new Page();
        page.setNode(node);
        NamedNodeMap att = node.getAttributes();
        Node titleNode = att.getNamedItem(STRINGS[1]);
        if (flags != null) {
            if (titleNode != null) {
                page.setTitle(att.getNamedItem(STRINGS[1]).getNodeValue());
            }
            titleNode = node;
        }
        NodeList nodes = titleNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            String localName = nodes.item(i).getLocalName();
            // nodes without a local name are skipped
            if (flags != null && localName == null) {
                continue;
            }
            boolean matches = localName.equals(STRINGS[3]);
            if (flags != null) {
                if (matches) {
                    page.setHeader(Header2.parse(nodes.item(i)));
                    continue;
                }
                matches = nodes.item(i).getLocalName().equals(STRINGS[6]);
            }
            if (flags != null) {
                if (matches) {
                    page.getItems().add(ItemRecord.parse(nodes.item(i)));
                    continue;
                }
                matches = nodes.item(i).getLocalName().equals(STRINGS[2]);
            }
            if (matches) {
                page.setFooter(Footer3.parse(nodes.item(i)));
            }
            if (flags == null) {
                break;
            }
        }
        return page;
    }

    public Footer3 getFooter() {
        return footer;
    }

    public void setFooter(Footer3 footer) {
        this.footer = footer;
    }

    // decodes the element and attribute names used by this class
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0007';
        int offset = -1;
        int key = 31;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] = ((char) (chars[index] ^ (key ^ (index % 7 == 0 ? 48 : (index % 7 == 1 ? 81 : (index % 7 == 2 ? 12 : (index % 7 == 3 ? 33 : (index % 7 == 4 ? 74 : (index % 7 == 5 ? 95 : 48)))))))));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0007';
            offset = -1;
            key = 12;
            lastPart = true;
        }
        STRINGS = decoded;
        ELEMENT_NAME = STRINGS[0];
    }
}
