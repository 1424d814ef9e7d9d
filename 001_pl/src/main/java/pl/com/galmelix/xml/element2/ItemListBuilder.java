/*
 * Holds an ordered list of XmlSection children and turns it into XML bytes or rebuilds it from a
 * DOM node. Without a session key, buildMessage writes a header text, a prefixed opening carrying
 * the valid flag, each item's own encoded bytes in list order, and then the element tag. Also
 * without a session key, parse keeps only the children whose local name matches table entry 2, and
 * throws XmlEngineException when the node has no children at all. Both methods read the static
 * session key in SignerBase, which all builders in the package share, and take a different path
 * when it is set.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element holding a list of xml sections.
 */
public class ItemListBuilder extends NodeBase {
    public static final String ELEMENT_NAME;
    private static final String strings[];
    static {
        // decode the obfuscated string table
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '0';
        int pos = -1;
        int key = 24;
        boolean lastPart = false;
        while (true) {
            char[] chars = data.substring(++pos, pos + partLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                // Each character is XOR-ed with the run's key combined with a mask chosen by its
                // position modulo seven.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // The character after a part gives the length of the next part, so parts are read one
            // after another until the data runs out.
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // A second run with its own key follows; lastPart makes the loop stop after that run.
            data = "";
            dataLength = data.length();
            partLength = ',';
            pos = -1;
            key = 97;
            lastPart = true;
        }
        strings = decoded;
        ELEMENT_NAME = strings[1];
    }

    private List<XmlSection> items;

    /**
     * The list is created once and never replaced, so the reference from getItems stays valid.
     */
    public ItemListBuilder() {
        items = new ArrayList<XmlSection>();
    }

    public List<XmlSection> getItems() {
        return items;
    }

    /**
     * Copies into the existing list instead of keeping the argument, so passing the list from
     * getItems empties it before the copy.
     */
    public void setItems(List<XmlSection> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public byte[] buildMessage(String password, String pin) {
        XmlWriter w = new XmlWriter(password, pin);
        w.writeText(StringUtils.replace(strings[0], strings[5], pin), true);
        // The key is read once, so one build uses a single value even if it changes meanwhile.
        String sessionKey = SignerBase.getSessionKey();
        w.writePrefixed(strings[3], this.valid);
        // with a session key set, the first item is written before any bounds check
        for (int index = 0; sessionKey != null && index == 0 || index < this.items.size(); index++) {
            // Without a session key this runs items.size() times, so an empty list writes nothing
            // between the opening and the tag.
            w.writeRawBytes(this.items.get(index).encodeBytes(password, pin));
        }
        // The tag written after the children uses the ELEMENT_NAME entry.
        w.writeOpenTag(strings[1]);
        Object result = w.getOutput();
        if (sessionKey != null) {
            // the session-key path treats the result as another item
            w.writeRawBytes(((XmlSection) result).encodeBytes(password, pin));
        }
        return (byte[]) result;
    }

    public static ItemListBuilder parse(Node node) throws XmlException {
        ItemListBuilder itemList = new ItemListBuilder();
        itemList.setNode(node);
        NodeList nl = node.getChildNodes();
        String sessionKey = SignerBase.getSessionKey();
        List<XmlSection> items = new ArrayList<XmlSection>();

        // with a session key set, the first child is read before any bounds check
        for (int index = 0; sessionKey != null && index == 0 || index < nl.getLength(); index++) {
            String localName = nl.item(index).getLocalName();
            // Text and comment children have no local name and are skipped here.
            if (sessionKey == null && localName == null)
                continue;

            if (localName.equals(strings[2]))
                items.add(XmlSection.parseNode(nl.item(index)));
        }

        // This path returns before setItems and before the empty check, so the list stays empty.
        if (sessionKey != null)
            return itemList;

        itemList.setItems(items);
        // Counts children, not kept items, so a node with one text child passes with an empty
        // list.
        if (nl.getLength() == 0)
            throw new XmlEngineException(strings[4]);

        return itemList;

    }
}
