package pl.com.galmelix.xml.document;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeBase {
    public static final String endTag;
    private Section2 section = null;
    private List<Document2> items = new ArrayList<>();
    private Footer3 footer = null;
    private String label = null;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<Document2> getItems() {
        return items;
    }

    public void setItems(List<Document2> items) {
        this.items = items;
    }

    public Section2 getSection() {
        return section;
    }

    public void setSection(Section2 section) {
        this.section = section;
    }

    public byte[] toBytes(String header, String encoding) {
        XmlWriter writer = new XmlWriter(header, encoding);
        String nsPrefix = Config.prefix() + strings[6];
        writer.writeIndented(nsPrefix);
        if(label != null) {
            writer.writeAttribute(strings[2], label);
        }
        writer.writeBlankLine(attributes);
        if(section != null) {
            writer.writeRawBytes(section.toBytes(header + "", encoding));
        }
        // The footer is only written when there is no item list.
        if(items != null) {
            for(Document2 item : items) {
                writer.writeRawBytes(item.toBytes(header + "", encoding));
            }
        } else if(footer != null) {
            writer.writeRawBytes(footer.toBytes(header + "", encoding));
        }
        writer.writeOpenTag(Config.prefix() + strings[3]);
        return writer.getOutput();
    }

    public static Envelope parse(Node node) throws XmlException {
        Envelope result = new Envelope();
        result.setNode(node);

        Node n;
        NamedNodeMap map = node.getAttributes();
        n = map.getNamedItem(strings[4]);
        if (n != null) {
            result.setLabel(map.getNamedItem(strings[4]).getNodeValue());
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[0])) {
                result.setSection(Section2.parse(children.item(i)));
            } else if (children.item(i).getLocalName().equals(strings[1])) {
                  result.getItems().add(Document2.parse(children.item(i)));
              } else if (children.item(i).getLocalName().equals(strings[5])) {
                    result.setFooter(Footer3.parse(children.item(i)));
                }
        }
        return result;
    }

    public Footer3 getFooter() {
        return footer;
    }

    public void setFooter(Footer3 footer) {
        this.footer = footer;
    }

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        int[] mask = {48, 46, 4, 18, 33, 89, 15};
        nextChunk:
        while (true) {
            int key = 97;
            String chunk = data.substring(++pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int n = 0;
                do {
                    chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
                    n++;
                } while (n < chars.length);
                String value = new String(chars).intern();
                if (mode == 0) {
                    decoded[count++] = value;
                    if ((pos += chunkLength) >= dataLength) {
                        strings = decoded;
                        endTag = strings[3];
                        break nextChunk;
                    }
                    chunkLength = data.charAt(pos);
                } else {
                    decoded[count++] = value;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue nextChunk;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u000f';
                    pos = -1;
                }
                key = 109;
                chunk = data.substring(++pos, pos + chunkLength);
                mode = 0;
            }
        }
    }
}
