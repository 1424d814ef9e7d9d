/*
 * Converts a list of Entry elements between a DOM node and serialized bytes, using tag names from
 * a private table built once in the static initializer. serialize wraps each Entry's own encoded
 * bytes between two tags, and parse hands each matching direct child to Entry.parse at the same
 * level. Both methods read Util.getFlag on each call, which changes how many children they handle.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EntryList extends ElementList<Entry> {

    public byte[] serialize(String prefix, String indent, String encoding) {
        String flag = Util.getFlag();
        XmlWriter xw = new XmlWriter(indent, encoding);
        // The opening tag carries the valid field, which is not declared in this class; the prefix
        // goes before every tag name written.
        xw.writePrefixed(prefix + tagNames[1], valid);
        for (int i = 0; i < items.size(); i++) {
            Entry e2 = items.get(i);
            // Each Entry encodes itself with the same prefix, indent and encoding, and its bytes
            // are appended as they are.
            xw.writeRawBytes(e2.encode(prefix, indent + "", encoding));
            if (flag != null) {
                // with the flag set only the first element is written and the list is left open
                return (xw.getOutput());
            }
        }
        xw.writeOpenTag(prefix + tagNames[0]);
        return (xw.getOutput());
    }

    public static EntryList parse(Node node, int level) throws XmlException {
        EntryList list = new EntryList();
        list.setNode(node);
        String flag = Util.getFlag();
        list.setIndex(level);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (flag != null) {
                break;
            }
            String tag = nodes.item(i).getLocalName();
            // Text nodes have a null local name, so only children whose local name equals
            // tagNames[2] become entries.
            if (tag != null && tag.equals(tagNames[2])) {
                Entry ep = Entry.parse(nodes.item(i), level);
                list.items.add(ep);
            }
        }
        // This counts all child nodes, not matches, so a node holding only text or other tags
        // gives an empty list rather than an exception.
        if (nodes.getLength() == 0) {
            throw new XmlException(tagNames[3]);
        }
        return (list);
    }

    public static final String tagName;

    static {
        // two packed blocks of length-prefixed chunks, each masked with its own key
        String[] s = new String[4];
        int count = 0;
        String packed = "";
        int length = packed.length();
        char chunkLength = '\u0018';
        int key = 11;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            // Each pass reads one chunk of chunkLength chars; each block's first length is fixed
            // in code rather than read from the string.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int c;
                switch (i % 7) {
                    case 0: {
                        c = 1;
                        break;
                    }
                    case 1: {
                        c = 3;
                        break;
                    }
                    case 2: {
                        c = 48;
                        break;
                    }
                    case 3: {
                        c = 8;
                        break;
                    }
                    case 4: {
                        c = 127;
                        break;
                    }
                    case 5: {
                        c = 115;
                        break;
                    }
                    default:
                        c = 93;
                        break;
                }
                // c cycles through seven constants by position, so position 7 reuses the constant
                // of position 0.
                chars[i] = (char) (chars[i] ^ (key ^ c));
                i++;
            } while (i < chars.length);
            s[count++] = new String(chars).intern();
            // While data remains, the char at pos gives the next chunk's length.
            if ((pos += chunkLength) < length) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            length = packed.length();
            chunkLength = '\u0017';
            key = 37;
            pos = -1;
        }
        tagNames = s;
        tagName = EntryList.tagNames[0];
    }

    private static final String[] tagNames;

    public EntryList() {
        super(new Entry());
    }
}
