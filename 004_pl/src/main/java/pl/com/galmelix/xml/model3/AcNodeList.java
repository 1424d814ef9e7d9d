/*
 * Holds the AcItem children of one XML element and converts them between DOM and bytes. parse
 * walks the node's direct children, keeps those whose local name equals strings[0], and builds
 * each with AcItem.parse using the same ns_id. serialize writes a prefixed strings[3] name with
 * the inherited modified value, then each item's own bytes in list order, then a strings[1] tag.
 * Both methods depend on the static strings table, which is filled once when the class loads.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AcNodeList extends Detail<AcItem> {

    public AcNodeList() {
        super(new AcItem());
    }

    /**
     * Serialize state to a matching XML code.
     *
     * @param prefix prefix prepended to the element names
     * @return serialized state.
     */
    public byte[] serialize(String prefix, String encoding, String version) {
        XmlWriter writer = new XmlWriter(encoding, version);
        BaseElement.getStringCache();
        writer.writePrefixed(prefix + strings[3], modified);

        for (int i = 0; i < elements.size(); i++) {
            // Each item gets the same prefix, encoding and version, so its bytes match this
            // writer's settings. Since encoding + "" turns a null encoding into the text "null",
            // items never receive null here.
            byte[] bytes = elements.get(i).serialize(prefix, encoding + "",
                    version);
            // The bytes are appended verbatim, so the children keep the order of the elements
            // list.
            writer.writeRawBytes(bytes);
        }

        // This tag is written after all children, so the output always ends with it.
        writer.writeOpenTag(prefix + strings[1]);
        return writer.getOutput();
    }

    public static AcNodeList parse(Node node, int ns_id)
            throws XmlException {
        AcNodeList result = new AcNodeList();
        result.setNode(node);
        BaseElement.getStringCache();
        result.setIndex(ns_id);
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            String localName = child.getLocalName();
            // DOM returns a null local name for text and comment nodes, and for nodes built
            // without namespace support, so these are skipped.
            if (localName == null) {
                continue;
            }
            // Children with any other name are ignored without error.
            if (localName.equals(strings[0])) {
                AcItem tmp = AcItem.parse(child, ns_id);
                result.elements.add(tmp);
            }
        }
        // This counts every child node, whitespace text included, not matched items. An element
        // holding only whitespace passes and yields an empty list; only a childless element
        // throws.
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[2]);
        }
        return result;
    }


    /**
     * The same name that serialize writes last, exposed for other classes.
     */
    public static final String elementTag;
    /**
     * The four slots are used as follows: 0 is the child name for parse, 1 is the closing tag and
     * elementTag, 2 is the parse error text, and 3 is the name written first.
     */
    private static final String[] strings;

    // Decodes the packed string table; each part is XOR-ed with a key and a
    // seven-step mask cycle, and every following part is preceded by its length.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 13;
        int key = 41;
        boolean secondPass = false;
        int pos = -1;
        // pos starts at -1 so that pos++ lands on 0 for the first part. On later parts the same
        // step skips the length character.
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                // The mask repeats every seven characters. For example, at index 0 the first pass
                // uses 41 ^ 21 = 60, and index 7 reuses that value.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal table entries share one String instance.
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                // The character after a part holds the next part's length as its char code.
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPass) {
                break;
            }
            // The second pass restarts at pos -1 with part length 43 and key 93, which gives 93 ^
            // 21 = 72 at index 0. It then stops after that source is used up.
            packed = "";
            packedLength = packed.length();
            partLength = 43;
            key = 93;
            secondPass = true;
            pos = -1;
        }
        strings = decoded;

        elementTag = strings[1];
    }

    /**
     * Returns its argument unchanged without throwing it.
     */
    private static XmlException
    rethrow(XmlException x) {
        return x;
    }
}
