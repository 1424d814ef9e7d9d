/*
 * Holds a list of NodeReader items taken from one DOM node and writes them out as bytes. parse
 * reads the node's children and builds each matching one with NodeReader.fromNode into the
 * inherited content list. serialize emits a leading text line, each item's serialized bytes in
 * order, and then a trailing tag. toItemArray exposes the same list as an array. Tag names are
 * read from the static strings table, built when the class loads.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemGroup extends XmlElementList<NodeReader> {

    private static final String[] strings;

    static {
        // Decodes the XOR-obscured string table
        String[] decoded = new String[4];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = 20;
        int seed = 19;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (seed ^ mask));
                n++;
            } while (n < chars.length);
            decoded[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '1';
            seed = 88;
            lastPart = true;
            pos = -1;
        }
        strings = decoded;
    }

    public static final String itemTag = strings[3];

    public ItemGroup() {
        super(new NodeReader());
    }

    public NodeReader[] toItemArray() {
        // The array is sized to content.size(), so toArray fills and returns this same array in
        // list order. An empty list gives a zero-length array.
        NodeReader[] items = new NodeReader[content.size()];
        return content.toArray(items);
    }

    public byte[] serialize(String indent, String opts, String encoding) {
        XmlWriter wr = new XmlWriter(opts, encoding);
        int[] flags = Part.getFlags();

        // A non-null Part.getFlags() result makes serialize return after the first item, without
        // the trailing itemTag. An empty list skips the loop, so only the leading text and the
        // trailing tag are written.
        wr.writeIndentedText(indent + strings[0], valid);

        for (int i = 0; i < content.size(); i++) {
            byte[] rec = content.get(i).serialize(indent, opts + "", encoding);
            wr.writeRawBytes(rec);
            if (flags != null) {
                return wr.getOutput();
            }
        }

        wr.writeOpenTag(indent + itemTag);

        return wr.getOutput();
    }

    public static ItemGroup parse(Node nd, int index) throws XmlException {
        int[] flags = Part.getFlags();
        ItemGroup s = new ItemGroup();
        s.setNode(nd);
        s.setIndex(index);

        NodeList children = nd.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (flags != null)
                break;
            String la = children.item(i).getLocalName();
            // Nodes with no local name, such as text nodes under the DOM API, are skipped before
            // the name comparison.
            if (la == null)
                continue;
            if (la.equals(strings[1])) {
                Node n = children.item(i);
                NodeReader el = NodeReader.fromNode(n, index);
                s.content.add(el);
            }
        }
        // The test counts every child, not just matches, so a node whose children match nothing
        // gives an empty ItemGroup and only a childless node throws.
        if (children.getLength() == 0) {
            throw new XmlException(strings[2]);
        }
        return s;
    }
}
