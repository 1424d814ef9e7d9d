/*
 * Holds EntryItem objects and moves them between XML and bytes. parse turns each DOM child whose
 * local name matches elementNames[3] into an EntryItem. serialize writes the elementNames[1] tag,
 * then each item's own bytes, then an elementNames[0] tag. Every name comes from the table that
 * the static block builds once when the class loads.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EntryList extends ElementList<EntryItem> {
    /**
     * Equals elementNames[0], the tag that serialize writes after the items.
     */
    public static final String elementName;
    private static final String[] elementNames;

    // Decodes the packed string table
    static {
        String[] strings = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0012';
        int baseKey = 29;
        int pos = -1;
        boolean lastBlock = false;
        // pos starts at -1, so each pass begins just after it; with the first length of 18, the
        // first chunk spans indexes 0 to 17 and index 18 holds the next chunk's length.
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 38;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                // The mask cycles with j modulo 7, so the key pattern repeats every seven chars
                // and restarts with each chunk.
                chars[j] = (char) (chars[j] ^ (baseKey ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first packed string is used up, a second one is loaded with its own length
            // and key; lastBlock ends the loop after that second string.
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '/';
            baseKey = 57;
            pos = -1;
            lastBlock = true;
        }
        elementNames = strings;
        elementName = elementNames[0];
    }

    public EntryList() {
        super(new EntryItem());
    }

    public EntryItem[] toArray() {
        EntryItem[] array = new EntryItem[items.size()];
        return items.toArray(array);
    }

    public byte[] serialize(String prefix, String namespace, String encoding) {
        int[] flags = Part.getFlags();
        XmlWriter innerWriter = new XmlWriter(namespace, encoding);
        innerWriter.writePrefixed(prefix + elementNames[1], valid);
        for (int i = 0; i < items.size(); i++) {
            innerWriter.writeRawBytes(items.get(i).serialize(prefix, namespace + "", encoding));
            // A non-null Part.getFlags() result returns right after the first item, leaving out
            // later items and the closing elementNames[0] tag.
            if (flags != null) {
                return innerWriter.getOutput();
            }
        }
        innerWriter.writeOpenTag(prefix + elementNames[0]);
        return innerWriter.getOutput();
    }

    public static EntryList parse(Node node, int index) throws XmlException {
        EntryList list = new EntryList();
        list.setNode(node);
        list.setIndex(index);
        NodeList childNodes = node.getChildNodes();
        int[] flags = Part.getFlags();
        for (int n = 0; n < childNodes.getLength(); n++) {
            // With non-null flags no child is read, so the list stays empty.
            if (flags != null) {
                break;
            }
            String localName = childNodes.item(n).getLocalName();
            // Text, comment and other non-element children have a null local name and are skipped.
            if (localName == null) {
                continue;
            }
            localName = childNodes.item(n).getLocalName();
            if (localName.equals(elementNames[3])) {
                EntryItem parse = EntryItem.parse(childNodes.item(n), index);
                list.items.add(parse);
            }
        }
        // Any child counts, whitespace text included, so only a node with no children at all
        // raises the error.
        if (childNodes.getLength() == 0) {
            throw new XmlException(elementNames[2]);
        }
        return list;
    }
}
