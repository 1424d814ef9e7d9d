/*
 * Holds a list of BodyEntry children for one XML element: parse builds it from a DOM node, and
 * serialize turns it back into bytes. A static initializer fills the private strings table once,
 * when the class loads. Both methods take their tag names from that table, and tagName exposes
 * entry 2. parse keeps only the children whose name matches entry 1. serialize writes entry 0
 * before the children and entry 2 after them.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Body2 extends Detail<BodyEntry> {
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
        // This is the length of the first chunk. Each later chunk's length is read from the
        // character just before that chunk, so the data is a run of length-prefixed chunks.
        char chunkLength = '\u0017';
        int position = -1;
        int key = 86;
        boolean secondBlock = false;
        while (true) {
            char[] chars = data.substring(++position, position + chunkLength).toCharArray();
            int index = 0;
            // XOR-decodes every character of the chunk
            do {
                int mask;
                // The mask repeats every 7 positions within a chunk and is combined with the key
                // by XOR. For example, at index 8 we get 8 % 7 = 1, so the mask is 3, and with key
                // 86 the character is XORed with 86 ^ 3 = 85.
                switch (index % 7) {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 63;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            // When the first block runs out, the loop restarts once on the second block with key
            // 85 and then stops. The chunks of both blocks must fit in the four slots of decoded.
            if (secondBlock) {
                break;
            }
            // the second block is decoded with a different key
            data = "";
            length = data.length();
            chunkLength = '\u0017';
            position = -1;
            key = 85;
            secondBlock = true;
        }
        strings = decoded;
        tagName = decoded[2];
    }

    public Body2() {
        super(new BodyEntry());
    }

    public byte[] serialize(String tp, String indent, String p) {
        final String[] strings = BaseElement.getStringCache();
        XmlWriter xmlWriter = new XmlWriter(indent, p);
        xmlWriter.writePrefixed(tp + Body2.strings[0], modified);
        for (int i = 0; i < elements.size(); i++) {
            xmlWriter.writeRawBytes(elements.get(i).serialize(tp, indent + "", p));
            // without a string cache the output ends after the first element
            if (strings == null) return xmlWriter.getOutput();
        }
        xmlWriter.writeOpenTag(tp + Body2.strings[2]);
        return xmlWriter.getOutput();
    }

    public static Body2 parse(Node node, int index) throws XmlException {
        final String[] strings = BaseElement.getStringCache();
        Body2 detail = new Body2();
        detail.setNode(node);
        detail.setIndex(index);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (strings == null) break;
            // Text and comment nodes have no local name, so only named children equal to entry 1
            // become BodyEntry objects.
            if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(Body2.strings[1])) {
                BodyEntry element = BodyEntry.parse(nodes.item(i), index);
                detail.elements.add(element);
            }
        }
        // This counts every child node, whitespace text included, so it fails only for a node with
        // no children at all. Because it runs after the loop, it applies whether or not the cache
        // is null.
        if (nodes.getLength() == 0) throw new XmlException(Body2.strings[3]);
        return detail;
    }
}
