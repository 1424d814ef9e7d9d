/*
 * Builds a group from a DOM element and turns it back into bytes. parse scans the direct children
 * by local name: each uri child becomes an entry in a list, and header and footer children fill
 * the matching fields. serialize hands the work to ListElement.serialize with a fixed terminating
 * suffix. A static initializer fills the private string table and label at class load, before
 * parse or serialize can read them.
 */
package pl.com.galmelix.xml.model3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class GroupElement extends ListElement {

    /**
     * Assigned in the static block from entry 2 of the string table.
     */
    public static final String label;

    /**
     * Adds entry 5 of the table as the suffix, so the ListElement output always uses the same
     * terminating name for groups.
     */
    public byte[] serialize(String tag, String indent, String encoding) {
        return this.serialize(tag, strings[5], indent, encoding);
    }

    // decodes the packed string table: length-prefixed chunks, each XOR-ed with a per-part key
    static {
        String[] deobfuscated = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // A char literal widens to its code, so this first length is 52, not 4.
        int chunkLength = '4';
        int idx = -1;
        int kSeed = 9;
        boolean lastPart = false;
        while (true) {
            idx++;
            // idx points one past the length prefix, so each chunk is read from the chars that
            // follow it.
            char[] chars = packed.substring(idx, idx + chunkLength).toCharArray();
            int position = 0;
            do {
                char cri = chars[position];
                // The mask depends on position % 7: 0 gives 55, 1 gives 48, and so on up to 6,
                // which gives 104. Position 8 therefore uses 8 % 7 = 1, giving 48 ^ 9 in the first
                // part.
                chars[position] = (char) (cri ^ kSeed ^ (position % 7 != 0 ? position % 7 != 1 ? position % 7 != 2 ? position % 7 != 3 ? position % 7 != 4 ? position % 7 != 5 ? (char) 104 : (char) 62 : (char) 108 : (char) 3 : (char) 118 : (char) 48 : (char) 55));
                position++;
            } while (position < chars.length);
            deobfuscated[count++] = new String(chars).intern();
            idx += chunkLength;
            // The char after a chunk is the next chunk's length, so chunks and length prefixes
            // alternate until the packed string runs out.
            if (idx < packedLength) {
                chunkLength = packed.charAt(idx);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second part restarts with its own length (21) and key (87), and lastPart stops
            // the loop after that part ends.
            packed = "";
            packedLength = packed.length();
            chunkLength = 21;
            idx = -1;
            kSeed = 87;
            lastPart = true;
        }
        strings = deobfuscated;
        label = GroupElement.strings[2];
    }

    private static final String[] strings;

    /**
     * The index is passed unchanged to every child parser, so all nodes in the group share it.
     */
    public static GroupElement parse(Node element, int index) throws XmlException {

        GroupElement group = new GroupElement();
        group.setNode(element);
        group.setIndex(index);
        // Created only when the first uri child appears, so a group without any leaves entries
        // null.
        ArrayList uriElArray = null;

        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String node = children.item(i).getLocalName();
            // Nodes with no local name, such as text or comment nodes, are skipped.
            if (node == null) {
                continue;
            }
            if (children.item(i).getLocalName().equals(strings[3])) {
                UriElement uriElement = UriElement.parse(children.item(i), index);
                if (uriElArray == null)
                    uriElArray = new ArrayList();
                uriElArray.add(uriElement);
            } else if (children.item(i).getLocalName().equals(strings[4])) {
                // A later header child replaces an earlier one, and footers behave the same way.
                Header header = Header.parse(children.item(i), index);
                group.setHeader(header);
            } else if (children.item(i).getLocalName().equals(strings[1])) {
                Footer footer = Footer.parse(children.item(i), index);
                group.setFooter(footer);
            }
        }
        if (uriElArray != null) {
            group.setEntries(uriElArray);
        }
        // Counts every child, text nodes included, so only an element with no children at all is
        // rejected. This check runs after the loop has already parsed them.
        if (children.getLength() == 0) {
            throw new XmlException(strings[0]);
        }
        return group;
    }
}
