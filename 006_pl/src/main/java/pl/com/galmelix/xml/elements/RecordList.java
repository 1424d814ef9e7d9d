/*
 * Holds RecordItem objects for XML. serialize emits the elementNames[0] tag through writePrefixed
 * with the valid flag, appends each RecordItem's serialized bytes unchanged, and ends with an
 * elementNames[1] tag. parse builds a RecordItem from every DOM child named elementNames[3]. The
 * static block fills elementNames once when the class loads, and both methods index into it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RecordList extends ElementList<RecordItem> {
    /**
     * Same string as elementNames[1], the last tag that serialize writes.
     */
    public static final String elementName;
    private static final String[] elementNames;

    // Decodes the packed string table
    static {
        String[] strings = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int baseKey = 71;
        int pos = -1;
        boolean lastBlock = false;
        // Each chunk starts one past pos; since pos starts at -1 and the first length is 9, chunk
        // one covers indexes 0 to 8 and index 9 gives the next length.
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                // The key for each char is baseKey XOR a mask picked by j modulo 7, and the mask
                // sequence restarts at the start of each chunk.
                chars[j] = (char) (chars[j] ^ (baseKey ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Runs once: it loads a second packed string with a new length and key, and lastBlock
            // stops the loop when that string is also consumed.
            packed = "";
            packedLength = "".length();
            chunkLength = '&';
            baseKey = 116;
            pos = -1;
            lastBlock = true;
        }
        elementNames = strings;
        elementName = elementNames[1];
    }

    public RecordList() {
        super(new RecordItem());
    }

    public byte[] serialize(String prefix, String namespace, String encoding) {
        XmlWriter innerWriter = new XmlWriter(namespace, encoding);
        int[] flags = Part.getFlags();
        innerWriter.writePrefixed(prefix + elementNames[0], valid);
        for (int i = 0; i < items.size(); i++) {
            innerWriter.writeRawBytes(items.get(i).serialize(prefix, namespace + "", encoding));
            // If Part.getFlags() is non-null, the output returns after the first item without the
            // closing elementNames[1] tag.
            if (flags != null) {
                return innerWriter.getOutput();
            }
        }
        innerWriter.writeOpenTag(prefix + elementNames[1]);
        return innerWriter.getOutput();
    }

    public static RecordList parse(Node node, int index) throws XmlException {
        int[] flags = Part.getFlags();
        RecordList list = new RecordList();
        list.setNode(node);
        list.setIndex(index);
        NodeList childNodes = node.getChildNodes();
        for (int n = 0; n < childNodes.getLength(); n++) {
            // Non-null flags stop the scan before any child is parsed.
            if (flags != null) {
                break;
            }
            String localName = childNodes.item(n).getLocalName();
            // Children with no local name, such as text and comments, cannot match and are passed
            // over.
            if (localName == null) {
                continue;
            }
            localName = childNodes.item(n).getLocalName();
            if (localName.equals(elementNames[3])) {
                RecordItem parse = RecordItem.parse(childNodes.item(n), index);
                list.items.add(parse);
            }
        }
        // The test is on the raw child count, not on matches, so a node whose children all fail to
        // match yields an empty list rather than an error.
        if (childNodes.getLength() == 0) {
            throw new XmlException(elementNames[2]);
        }
        return list;
    }
}
