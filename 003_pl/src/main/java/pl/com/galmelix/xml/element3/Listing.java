/*
 * Maps an element that holds a list of Signer objects. encode and encodeWithPrefix write an
 * opening name, then the bytes from each Signer's sign call, then a closing tag, and they differ
 * only in where the prefix comes from. parse collects each matching child into the list through
 * Signer.fromXml. A mode from AbstractEncryptor changes how far the loops run. The tag names come
 * from a string table built when the class loads.
 */
package pl.com.galmelix.xml.element3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.Signer;

public class Listing extends XmlNodeHolder {

    /**
     * Set from constants[3], which is the same name encode uses for its opening and closing tags.
     */
    public final static String ROOT_NAME;

    private ArrayList<Signer> items = new ArrayList<Signer>();

    public ArrayList<Signer> getItems() {
        return items;
    }

    /**
     * Copies into a new array sized to the list, so changing the array does not change the list.
     */
    public Signer[] getItemArray() {
        Signer[] tmp = new Signer[items.size()];
        return items.toArray(tmp);
    }

    /**
     * Replaces the list reference; later addItem and encode calls use the new list.
     */
    public void setItems(ArrayList<Signer> items) {
        this.items = items;
    }

    public void addItem(Signer o) {
        items.add(o);
    }

    /**
     * Opening and closing both use Defaults.getPrefix() + constants[3]; with an empty list, only
     * those two are written, whatever the mode.
     */
    public byte[] encode(String prefix, String parent) {
        XmlWriter s = new XmlWriter(prefix, parent);
        int initializer = AbstractEncryptor.checkMode();
        s.writePrefixed(Defaults.getPrefix() + constants[3], active);
        for (int i = 0; i < items.size(); i++) {
            s.writeRawBytes(items.get(i).sign(prefix + "",
                    parent));
            // With mode 0, output is returned straight after the first signed item, and no closing
            // tag follows it.
            if (initializer == 0) {
                return s.getOutput();
            }
        }
        s.writeOpenTag(Defaults.getPrefix() + constants[3]);
        return s.getOutput();
    }

    /**
     * Takes the prefix from the entryPrefix argument instead of Defaults; it opens with
     * constants[0] but closes with constants[3].
     */
    public byte[] encodeWithPrefix(String entryPrefix, String prefix, String parent) {
        int initializer = AbstractEncryptor.checkMode();
        XmlWriter s = new XmlWriter(prefix, parent);
        s.writePrefixed(entryPrefix + constants[0], active);
        for (int i = 0; i < items.size(); i++) {
            // entryPrefix is also passed to each Signer, so nested names can use the same
            // caller-chosen prefix.
            s.writeRawBytes(items.get(i).sign(entryPrefix,
                    prefix + "", parent));
            if (initializer == 0) {
                return s.getOutput();
            }
        }
        s.writeOpenTag(entryPrefix + constants[3]);
        return s.getOutput();
    }

    public static Listing parse(Node root) throws XmlException {
        // Any nonzero mode breaks the loop at once, which leaves the list empty.
        int initializer = AbstractEncryptor.getMode();
        Listing t = new Listing();
        t.setNode(root);
        NodeList childs = root.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            if (initializer != 0) {
                break;
            }
            if (childs.item(i).getLocalName() == null) {
                continue;
            }
            // Only children whose local name is constants[2] become Signers, appended in document
            // order; other named children are ignored.
            if (childs.item(i).getLocalName().equals(constants[2])) {
                Signer sub = Signer.fromXml(childs.item(i));
                t.items.add(sub);
            }
        }
        // Checked after the loop, so a node with no children throws with the message from
        // constants[1] even though the list is empty either way.
        if (childs.getLength() == 0) {
            throw new XmlException(constants[1]);
        }
        return t;
    }

    private static final String[] constants;

    // unpacks the length-prefixed, xor-encoded string table
    static {
        // Holds four strings; the first pass starts with a 10-char chunk and key 0x49.
        String[] decoded = new String[4];
        int i = 0;
        String old = "";
        int len = old.length();
        int skip = 10;
        int start = -1;
        int key = 0x49;
        boolean second = false;
        while (true) {
            start++;
            char[] c = old.substring(start, start + skip).toCharArray();
            int r = 0;
            do {
                int mask;
                switch (r % 7) {
                    case 0:
                        mask = 0x64;
                        break;
                    case 1:
                        mask = 0x63;
                        break;
                    case 2:
                        mask = 0x24;
                        break;
                    case 3:
                        mask = 0x16;
                        break;
                    case 4:
                        mask = 0x60;
                        break;
                    case 5:
                        mask = 0x7e;
                        break;
                    default:
                        mask = 0x6e;
                        break;
                }
                // Each char is XORed with key ^ mask, where the mask is chosen by position mod 7;
                // position 7 wraps back to mask 0x64.
                c[r] = (char) (c[r] ^ (key ^ mask));
                r++;
            } while (r < c.length);
            String str = new String(c);
            decoded[i++] = str.intern();
            if ((start += skip) < len) {
                skip = old.charAt(start);
                continue;
            }
            if (second) {
                break;
            }
            old = "";
            len = old.length();
            // The second pass restarts with a 9-char first chunk and key 0x24.
            skip = 9;
            start = -1;
            key = 0x24;
            second = true;
        }
        constants = decoded;
        // ROOT_NAME takes entry 3 here, unlike the two sibling classes, which use entry 0.
        ROOT_NAME = constants[3];
    }
}
