package pl.com.galmelix.xml.signature3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;

public class Header2 extends XmlNodeBase {
    private Section content = null;
    public static final String HEADER_NAME;
    private static final String[] STRINGS;

    public Section getContent() {
        return content;
    }

    public void setContent(Section content) {
        this.content = content;
    }

    public byte[] toBytes(String indentation, String indentInc) {
        XmlWriter wr = new XmlWriter(indentation, indentInc);
        wr.writePrefixed(Settings2.getPrefix() + STRINGS[0], valid);
        wr.writeRawBytes(this.content.toBytes(indentation + "", indentInc));
        wr.writeOpenTag(Settings2.getPrefix() + STRINGS[1]);
        return wr.getOutput();
    }

    public static Header2 parse(Node node) throws XmlException {
        String[] flags = AbstractSerializer.getStrings();
        Header2 header = new Header2();
        header.setNode(node);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (flags == null) {
                break;
            }
            String localName = nodes.item(i).getLocalName();
            // nodes without a local name are skipped
            if (localName == null) {
                continue;
            }
            if (localName.equals(STRINGS[2])) {
                header.setContent(Section.parse(nodes.item(i)));
            }
        }
        if (nodes.getLength() == 0) {
            throw new XmlException(STRINGS[3]);
        }
        return header;
    }

    // decodes the element names and messages used by this class
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\b';
        int offset = -1;
        int key = 22;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] = ((char) (chars[index] ^ (key ^ (index % 7 == 0 ? 91 : (index % 7 == 1 ? 72 : (index % 7 == 2 ? 12 : (index % 7 == 3 ? 27 : (index % 7 == 4 ? 117 : (index % 7 == 5 ? 92 : 104)))))))));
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
            partLength = '\u000b';
            offset = -1;
            key = 31;
            lastPart = true;
        }
        STRINGS = decoded;
        HEADER_NAME = STRINGS[1];
    }
}
