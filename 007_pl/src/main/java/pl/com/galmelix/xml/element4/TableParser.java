/*
 * Builds a table element from a DOM node by the same steps as its sibling section parser, though
 * its table indices differ. Link children are collected into items, one named child is parsed as
 * the header block and another as the trailer attribute. All of this is skipped when
 * ContainerElement.getPrefix() is non-null. A node without child nodes causes an XmlException, and
 * the static block fills the six-entry string table once at class load.
 */
package pl.com.galmelix.xml.element4;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element5.Attribute;
import pl.com.galmelix.xml.element5.Block;
import pl.com.galmelix.xml.element5.ContainerElement;
import pl.com.galmelix.xml.element5.LinkElement;

public class TableParser
        extends ContainerElement {
    /**
     * Taken from table entry 0 once the static block has run.
     */
    public static final String name;
    private static final String[] strings;

    public byte[] toBytes(String namespaceUri, String prefix, String encoding) {
        // Serializes through the inherited method, with table entry 1 as the element name.
        return serialize(namespaceUri, strings[1], prefix, encoding);
    }

    public static TableParser parse(Node node, int mode)
            throws XmlException {
        TableParser parser = new TableParser();

        parser.setNode(node);
        // The prefix is read once here. Any non-null value leaves the header, trailer and items
        // unset.
        String flag = ContainerElement.getPrefix();
        parser.setIndex(mode);

        // The list stays null until a link child appears, so setItems runs only when there is
        // something to add.
        ArrayList items = null;
        NodeList children = node.getChildNodes();
        // child elements are only read while no flag is set
        if (flag == null) {
            for (int i = 0; i < children.getLength(); i++) {
                String localName = children.item(i).getLocalName();
                // Children whose getLocalName is null, as text nodes have, cannot match a name and
                // are skipped.
                if (localName == null) {
                    continue;
                }
                if (localName.equals(strings[5])) {
                    LinkElement item = LinkElement.parse(children.item(i), mode);
                    if (items == null) {
                        items = new ArrayList();
                    }
                    items.add(item);
                } else if (localName.equals(strings[2])) {
                    Block block = Block.parse(children.item(i), mode);
                    // If several header children appear, each call overwrites the last, so only
                    // the final one remains.
                    parser.setHeader(block);
                } else if (localName.equals(strings[3])) {
                    Attribute value = Attribute.parse(children.item(i), mode);
                    // The trailer follows the same rule, with the last matching child kept.
                    parser.setTrailer(value);
                }
            }
        }
        if (items != null) {
            parser.setItems(items);
        }
        if (children.getLength() == 0) {
            // The exception is raised only after the loop, so even a node whose children were
            // skipped fails when it has none.
            throw new XmlException(strings[4]);
        }
        return parser;
    }

    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 18;
        int key = 48;
        boolean lastPart = false;
        int pos = -1;
        // Each round decodes one chunk. After it, pos lands on the character holding the next
        // chunk's length, and the pos++ at the top steps past it.
        for (; ; ) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                // Masks repeat every seven characters; at index 3 the character is XORed with 48 ^
                // 0x3A = 0x0A.
                switch (index % 7) {
                    case 0:
                        chars[index] = ((char) (chars[index] ^ key ^ 0x54));
                        break;
                    case 1:
                        chars[index] = ((char) (chars[index] ^ key ^ 0x58));
                        break;
                    case 2:
                        chars[index] = ((char) (chars[index] ^ key ^ 0x54));
                        break;
                    case 3:
                        chars[index] = ((char) (chars[index] ^ key ^ 0x3A));
                        break;
                    case 4:
                        chars[index] = ((char) (chars[index] ^ key ^ 0x5C));
                        break;
                    case 5:
                        chars[index] = ((char) (chars[index] ^ key ^ 0x35));
                        break;
                    default:
                        chars[index] = ((char) (chars[index] ^ key ^ 0x23));
                }
                index++;
            } while (index < chars.length);
            // count grows by one per chunk across both passes, filling the six table slots in
            // order.
            decoded[(count++)] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second pass resets pos to -1 and switches to length 47 and key 87; lastPart ends
            // the loop when this data is used up.
            data = "";
            dataLength = data.length();
            chunkLength = 47;
            key = 87;
            pos = -1;
            lastPart = true;
        }
        strings = decoded;
        name = strings[0];
    }
}
