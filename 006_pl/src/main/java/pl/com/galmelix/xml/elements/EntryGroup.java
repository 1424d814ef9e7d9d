/*
 * Holds a list of EntryElement items read from one DOM node and turns them back into bytes. parse
 * walks the node's children, passes each matching element to EntryElement.parse and stores the
 * results in the inherited items list. serialize writes a leading tag, then each item's own bytes
 * in list order, then a trailing tag, all through one XmlWriter. The tag names come from the
 * static strings table, which is filled once at class load, before entryTag or either method can
 * read it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EntryGroup extends ElementList<EntryElement> {

    private static final String[] strings;

    static {
        // Decodes the XOR-obscured string table
        String[] decoded = new String[4];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = 26;
        int seed = 50;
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
                        mask = 94;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 38;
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
            chunkLength = '\u001c';
            seed = 39;
            lastPart = true;
            pos = -1;
        }
        strings = decoded;
    }

    public static final String entryTag = strings[1];

    public EntryGroup() {
        super(new EntryElement());
    }

    public byte[] serialize(String indent, String opts, String encoding) {
        XmlWriter wr = new XmlWriter(opts, encoding);
        int[] flags = Part.getFlags();

        // If Part.getFlags() returns non-null, the loop returns right after the first item's
        // bytes, so the trailing tag is left out. With no items the loop never runs and the
        // trailing tag is written.
        wr.writePrefixed(indent + strings[2], valid);

        for (int i = 0; i < items.size(); i++) {
            byte[] rec = items.get(i).serialize(indent, opts + "", encoding);
            wr.writeRawBytes(rec);
            if (flags != null) {
                return wr.getOutput();
            }
        }

        wr.writeOpenTag(indent + entryTag);

        return wr.getOutput();
    }

    public static EntryGroup parse(Node nd, int index) throws XmlException {
        int[] flags = Part.getFlags();
        EntryGroup group = new EntryGroup();
        group.setNode(nd);
        group.setIndex(index);

        NodeList children = nd.getChildNodes();
        int i = 0;
        while (i < children.getLength()) {
            if (flags != null) {
                break;
            }
            String la = children.item(i).getLocalName();

            // Only children whose local name equals strings[0] become entries, and every one is
            // parsed with the group's own index.
            if (la != null && la.equals(strings[0])) {
                Node n = children.item(i);
                EntryElement el = EntryElement.parse(n, index);
                group.items.add(el);
            }
            i++;
        }
        // This counts all child nodes, including skipped ones. A node whose children all fail to
        // match still yields an empty group; only a node with no children throws.
        if (children.getLength() == (0)) {
            throw new XmlException(strings[3]);
        }
        return group;
    }
}
