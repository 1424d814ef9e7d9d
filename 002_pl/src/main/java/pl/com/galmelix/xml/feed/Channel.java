/*
 * Builds a Channel from a DOM node by collecting its item children, each parsed by Item.parse, and
 * an optional image child. The class also holds a static lenient flag that Item.parse reads and
 * can flip, and FeedWriter.serialize reads through isStrict. When the flag is set, parse skips
 * every child. Element names come from a string table filled by the static block before any parse
 * runs.
 */
package pl.com.galmelix.xml.feed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlElement;

public class Channel extends XmlElement {
    private LinkElement image = null;
    private List<Item> items = new ArrayList<Item>();

    public Channel() {}

    public LinkElement getImage() {
        return image;
    }

    public void setImage(LinkElement image) {
        this.image = image;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static Channel parse(Node n) throws XmlException {
        // The flag is read once on entry, so if Item.parse flips it during the loop, the rest of
        // this loop is unaffected.
        boolean forgive = isLenient();
        Channel c = new Channel();
        c.setNode(n);
        NodeList children = n.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // In lenient mode the child elements are not read
            if (forgive) break;
            // Nodes with no local name, such as text between elements, are skipped.
            if (children.item(i).getLocalName() == null) continue;
            if (children.item(i).getLocalName().equals(strings[2])) {
                Item o = Item.parse(children.item(i));
                c.items.add(o);
            }
            // This check is separate from the item check, and each match overwrites the image, so
            // the last matching child wins.
            if (children.item(i).getLocalName().equals(strings[1])) {
                c.setImage(LinkElement.parse(children.item(i)));
            }
        }
        // This check runs after the loop, so a node with no children fails even in lenient mode.
        if (children.getLength() == 0)
            throw new XmlException(strings[0]);
        return c;
    }

    private static final String[] strings;

    // Decodes the string constants of this class.
    static {
        setLenient(false);
        String[] decoded = new String[3];
        decodeStrings("", '9', 62, decoded, 0);
        strings = decoded;
    }

    /**
     * Each chunk is XORed char by char with base ^ mask(j). The char after a chunk gives the next
     * chunk's length. The return value is the next free slot in out.
     */
    private static int decodeStrings(String encoded, char firstLength, int base, String[] out, int count) {
        char chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (base ^ mask(j)));
                j++;
            } while (j < chars.length);
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= encoded.length()) {
                return count;
            }
            chunkLength = encoded.charAt(pos);
        }
    }

    /**
     * The key repeats every seven positions, so index 8 uses the same value as index 1.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 109;
            case 1:
                return 10;
            case 2:
                return 113;
            case 3:
                return 63;
            case 4:
                return 49;
            case 5:
                return 97;
            default:
                return 50;
        }
    }

    /**
     * The field is static, so one setting governs all Channel and Item parsing and FeedWriter
     * output.
     */
    public static void setLenient(boolean lenient) {
        Channel.lenient = lenient;
    }

    public static boolean isLenient() {
        return lenient;
    }

    private static boolean lenient = false;

    public static boolean isStrict() {
        return !isLenient();
    }
}
