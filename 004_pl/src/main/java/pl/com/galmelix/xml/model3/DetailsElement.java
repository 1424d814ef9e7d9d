package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class DetailsElement extends Detail<DetailEntry> {
    /**
     * <p>Tag name in XML file</p>
     */
    public final static String tagName;

    private final static String[] strings;

    static {
        final String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\r';
        int position = -1;
        int key = 21;
        boolean secondBlock = false;
        while (true) {
            char[] chars = data.substring(++position, position + chunkLength).toCharArray();
            int index = 0;
            // XOR-decodes every character of the chunk
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 117;
                        break;
                    default:
                        mask = 80;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // the second block is decoded with a different key
            data = "";
            length = data.length();
            chunkLength = '\u0003';
            position = -1;
            key = 18;
            secondBlock = true;
        }
        strings = decoded;
        tagName = decoded[3];
    }

    public DetailsElement() {
        super(new DetailEntry());
    }

    public byte[] serialize(String tp, String indent, String p) {
        XmlWriter xmlWriter = new XmlWriter(indent, p);
        final String[] strings = BaseElement.getStringCache();
        xmlWriter.writePrefixed(tp + DetailsElement.strings[0], modified);
        for (int i = 0; i < elements.size(); i++) {
            xmlWriter.writeRawBytes(elements.get(i).serialize(tp, indent + "", p));
            // without a string cache the output ends after the first element
            if (strings == null) return xmlWriter.getOutput();
        }
        xmlWriter.writeOpenTag(tp + DetailsElement.strings[3]);
        return xmlWriter.getOutput();
    }

    public static DetailsElement parse(Node node, int index) throws XmlException {
        DetailsElement detail = new DetailsElement();
        detail.setNode(node);
        detail.setIndex(index);
        final String[] strings = BaseElement.getStringCache();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (strings == null) break;
            if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(DetailsElement.strings[2])) {
                DetailEntry element = DetailEntry.parse(nodes.item(i), index);
                detail.elements.add(element);
            }
        }
        if (nodes.getLength() == 0) throw new XmlException(DetailsElement.strings[1]);
        return detail;
    }
}
