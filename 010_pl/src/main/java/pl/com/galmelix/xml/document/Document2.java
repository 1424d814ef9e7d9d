package pl.com.galmelix.xml.document;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends XmlNodeBase {

    private static final String[] strings;
    // Decodes the string table.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0010';
        int position = -1;
        int key = 101;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u000f';
            position = -1;
            key = 107;
            secondPart = true;
        }
        strings = decoded;
    }
    public static final String TAG = Document2.strings[1];
    private ArrayList<Section> sections = new ArrayList<>();
    private Header2 header = null;
    private Footer2 footer = null;

    public Footer2 getFooter() {
        return this.footer;
    }

    public void setFooter(Footer2 footer) {
        this.footer = footer;
    }

    public Header2 getHeader() {
        return this.header;
    }

    public void setHeader(Header2 header) {
        this.header = header;
    }

    public ArrayList<Section> getSections() {
        return this.sections;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }

    public void addSection(Section section) {
        this.sections.add(section);
    }

    @Override
    public byte[] serialize(String indent, String encoding) {
        int[] flags = XmlSection.flags();
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writePrefixed(Defaults.getPrefix() + Document2.strings[2], valid);
        // Only the first present part is written: sections, else header, else footer
        if (flags == null && this.sections != null && this.sections.size() > 0) {
            for (Section section : this.sections) {
                xmlWriter.writeRawBytes(section.serialize(indent + "", encoding));
            }
        } else if (flags == null && this.header != null) {
            xmlWriter.writeRawBytes(this.header.serialize(indent + "", encoding));
        } else if (this.footer != null) {
            xmlWriter.writeRawBytes(this.footer.serialize(indent + "", encoding));
        }
        xmlWriter.writeOpenTag(Defaults.getPrefix() + Document2.strings[1]);
        return xmlWriter.getOutput();
    }

    public static Document2 parse(Node node) throws XmlException {
        Document2 document2 = new Document2();
        int[] flags = XmlSection.flags();
        document2.setNode(node);
        NodeList nodeList = node.getChildNodes();
        for (int index = 0; index < nodeList.getLength(); ++index) {
            if (flags != null) break;
            String name = nodeList.item(index).getLocalName();
            // Skips text and other unnamed nodes
            if (name == null) continue;
            name = nodeList.item(index).getLocalName();
            boolean matches = name.equals(Document2.strings[5]);
            if (matches) {
                Section section = Section.parse(nodeList.item(index));
                document2.getSections().add(section);
            }
            matches = nodeList.item(index).getLocalName().equals(Document2.strings[0]);
            if (matches) {
                document2.setHeader(Header2.parse(nodeList.item(index)));
            }
            if (nodeList.item(index).getLocalName().equals(Document2.strings[4])) {
                document2.setFooter(Footer2.parse(nodeList.item(index)));
            }
        }
        if (nodeList.getLength() == 0) {
            throw new XmlException(Document2.strings[3]);
        }
        return document2;
    }
}
