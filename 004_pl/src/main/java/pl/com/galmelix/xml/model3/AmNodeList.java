/*
 * Holds the AmItem children of one XML element and converts them between DOM and bytes. parse
 * keeps only the direct children whose local name equals strings[2] and builds each with
 * AmItem.parse using the same ns_id. serialize writes a prefixed strings[1] name with the
 * inherited modified value, then each item's bytes in list order, then a strings[0] tag, which is
 * also elementTag. The strings table comes from the static initializer when the class loads.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AmNodeList extends Detail<AmItem> {

    public AmNodeList() {
        super(new AmItem());
    }

    /**
     * Serialize state to a matching XML code.
     *
     * @param prefix prefix prepended to the element names
     * @return serialized state.
     */
    public byte[] serialize(String prefix, String encoding, String version) {
        XmlWriter writer = new XmlWriter(encoding, version);
        writer.writePrefixed(prefix + strings[1], modified);
        BaseElement.getStringCache();

        for (int i = 0; i < elements.size(); i++) {
            // Items share the prefix, encoding and version, so nested output matches this writer.
            // A null encoding reaches them as the text "null" through the concatenation.
            byte[] bytes = elements.get(i).serialize(prefix, encoding + "",
                    version);
            // Bytes are copied as produced, so the document keeps the list order.
            writer.writeRawBytes(bytes);
        }

        // Written only after every child, so it always closes the output.
        writer.writeOpenTag(prefix + strings[0]);
        return writer.getOutput();
    }

    public static AmNodeList parse(Node node, int ns_id)
            throws XmlException {
        AmNodeList result = new AmNodeList();
        result.setNode(node);
        BaseElement.getStringCache();
        result.setIndex(ns_id);
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            String localName = child.getLocalName();
            // Text and comment nodes, and nodes created without namespaces, report a null local
            // name and are skipped.
            if (localName == null) {
                continue;
            }
            // Non-matching element children are dropped without error.
            if (localName.equals(strings[2])) {
                AmItem tmp = AmItem.parse(child, ns_id);
                result.elements.add(tmp);
            }
        }
        // This tests the raw child count, whitespace included, not matched items. A node
        // containing only whitespace returns an empty list, and only a node with no children
        // throws.
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[3]);
        }
        return result;
    }


    public static final String elementTag;
    /**
     * Slot 0 is the closing tag and elementTag, 1 is the first written name, 2 is the child name
     * for parse, and 3 is the parse error text.
     */
    private static final String[] strings;

    // Decodes the packed string table; each part is XOR-ed with a key and a
    // seven-step mask cycle, and every following part is preceded by its length.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 12;
        int key = 120;
        boolean secondPass = false;
        int pos = -1;
        // pos begins at -1 so that pos++ reaches 0 first. Afterwards the same increment steps past
        // each length character.
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                // The seven masks cycle by index % 7. For example, at index 0 the first pass XORs
                // with 120 ^ 23 = 111.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // While input remains, the char at pos gives the next part's length as its code value.
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPass) {
                break;
            }
            // The second pass resets pos to -1 and uses part length 11 and key 90. It ends when
            // that source is consumed.
            packed = "";
            packedLength = packed.length();
            partLength = 11;
            key = 90;
            secondPass = true;
            pos = -1;
        }
        strings = decoded;

        elementTag = strings[0];
    }

    /**
     * Returns the given exception as is and never throws it.
     */
    private static XmlException
    rethrow(XmlException x) {
        return x;
    }
}
