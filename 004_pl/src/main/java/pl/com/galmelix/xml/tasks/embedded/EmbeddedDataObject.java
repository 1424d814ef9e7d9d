/*
 * Builds and reads an XML element that carries embedded data, holding either a URI child or a
 * Base64Binary child. decodeDataObject walks the DOM children of a node and hands the first
 * matching child to URI.decode or Base64Binary.decode. encodeToXml passes encodingKey to the
 * inherited encodeXML. The element names and messages live in a static string table that the
 * static initializer fills once, when the class is initialized, before either method can read it.
 */
package pl.com.galmelix.xml.tasks.embedded;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class EmbeddedDataObject extends DataObject {
    public static String encodingKey;
    private static final String[] strings;


    /**
     * The first argument handed to encodeXML is encodingKey, which the static initializer sets
     * from strings[2].
     */
    public byte[] encodeToXml(String prefix, String namespace) {
        return encodeXML(encodingKey, prefix, namespace);
    }

    /**
     * The node is stored on the result before parsing, so the returned object keeps a link to its
     * source element.
     */
    public static EmbeddedDataObject decodeDataObject(Node node) throws Exception {
        EmbeddedDataObject result = new EmbeddedDataObject();
        result.setNode(node);
        NodeList nl = node.getChildNodes();
        // Parsing stops at the first URI or Base64Binary child.
        for (int i = 0; i < nl.getLength(); i++) {
            String localName = nl.item(i).getLocalName();
            // Nodes without a local name, such as text or comment nodes, cannot match an element
            // name and are skipped.
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[4])) {
                result.setURI(URI.decode(nl.item(i)));
                break;
            }
            if (localName.equals(strings[3])) {
                result.setBase64Binary(Base64Binary.decode(nl.item(i)));
                break;
            }
        }

        // The exception is thrown only when the node has no children at all. A node whose children
        // are only whitespace text returns a result with neither a URI nor a Base64Binary set.
        if (nl.getLength() == 0) {
            throw new Exception(strings[0] + encodingKey + strings[1]);
        } else {
            return result;
        }
    }

    // Strings are stored XOR-masked in packed segments, each followed by the length of the next one.
    static
    {
        // Both loops below write into this five-slot table. The count keeps running across them,
        // so the second loop's strings follow the first's.
        String[] table = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 24;
        // Starting at -1 lets the first increment land on index 0, since the first segment has no
        // length character in front of it. With a length of 24, the segment covers 0 to 23, the
        // next length sits at 24, and the next segment starts at 25.
        int position = -1;
        while (true) {
            position++;
            table[count++] = unmask(packed.substring(position, position + segmentLength), 41);
            position += segmentLength;
            if (position >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(position);
        }
        packed = "";
        packedLength = packed.length();
        // The second packed block is unmasked with a different key, 86 instead of 41.
        segmentLength = 12;
        position = -1;
        while (true) {
            position++;
            table[count++] = unmask(packed.substring(position, position + segmentLength), 86);
            position += segmentLength;
            if (position >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(position);
        }
        strings = table;
        encodingKey = strings[2];
    }

    /**
     * The mask for each character is the key XORed with one of seven constants, chosen by index %
     * 7, so index 7 reuses the constant of index 0. Because XOR undoes itself, masking the result
     * again returns the input. The do-while reads chars[0] before it checks the length, so the
     * segment must not be empty.
     */
    private static String unmask(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 47;
                    break;
                case 5:
                    mask = 101;
                    break;
                default:
                    mask = 67;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
