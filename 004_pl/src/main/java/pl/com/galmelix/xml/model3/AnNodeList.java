/*
 * Holds the AnItem children of one XML element and converts them between DOM and bytes. parse
 * walks the direct children, keeps those whose local name equals strings[1], and builds each
 * through AnItem.parse with the same ns_id. serialize writes a prefixed strings[2] name with the
 * inherited modified value, appends each item's bytes in list order, and ends with a strings[0]
 * tag, which elementTag also holds. All names come from the static table built at class load.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AnNodeList extends Detail<AnItem> {

    public AnNodeList() {
        super(new AnItem());
    }

    /**
     * Serialize state to a matching XML code.
     *
     * @param prefix prefix prepended to the element names
     * @return serialized state.
     */
    public byte[] serialize(String prefix, String encoding, String version) {
        BaseElement.getStringCache();
        XmlWriter writer = new XmlWriter(encoding, version);
        writer.writePrefixed(prefix + strings[2], modified);

        for (int i = 0; i < elements.size(); i++) {
            // Children reuse this call's prefix, encoding and version. The concatenation makes a
            // null encoding arrive as the text "null".
            byte[] bytes = elements.get(i).serialize(prefix, encoding + "",
                    version);
            // Raw appending keeps each item's bytes intact and in list order.
            writer.writeRawBytes(bytes);
        }

        // This final tag follows every child, so the output ends with it.
        writer.writeOpenTag(prefix + strings[0]);
        return writer.getOutput();
    }

    public static AnNodeList parse(Node node, int ns_id)
            throws XmlException {
        AnNodeList result = new AnNodeList();
        BaseElement.getStringCache();
        result.setNode(node);
        result.setIndex(ns_id);
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            String localName = child.getLocalName();
            // Nodes without a local name, such as text or comments or nodes built without
            // namespaces, are skipped.
            if (localName == null) {
                continue;
            }
            // Elements with other names are silently ignored.
            if (localName.equals(strings[1])) {
                AnItem tmp = AnItem.parse(child, ns_id);
                result.elements.add(tmp);
            }
        }
        // The check uses all child nodes, whitespace text included. A node with only whitespace
        // yields an empty list instead of an error, and only a childless node throws.
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[3]);
        }
        return result;
    }


    public static final String elementTag;
    /**
     * Slot 0 is the closing tag and elementTag, 1 is the child name for parse, 2 is the first
     * written name, and 3 is the parse error text.
     */
    private static final String[] strings;

    // Decodes the packed string table; each part is XOR-ed with a key and a
    // seven-step mask cycle, and every following part is preceded by its length.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 24;
        int key = 110;
        boolean secondPass = false;
        int pos = -1;
        // Starting pos at -1 makes pos++ begin at 0. On later parts the same increment skips the
        // length character.
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                // The masks repeat every seven characters. For example, at index 0 the first pass
                // uses 110 ^ 68 = 42, and index 7 repeats it.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // The character following a part supplies the next part's length as its char code.
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPass) {
                break;
            }
            // The second pass restarts at pos -1 with part length 24 and key 32. It stops after
            // that source runs out.
            packed = "";
            packedLength = packed.length();
            partLength = 24;
            key = 32;
            secondPass = true;
            pos = -1;
        }
        strings = decoded;

        elementTag = strings[0];
    }

    /**
     * Hands back its argument unchanged without throwing it.
     */
    private static XmlException
    rethrow(XmlException x) {
        return x;
    }
}
