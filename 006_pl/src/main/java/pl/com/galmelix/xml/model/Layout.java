/*
 * Models a layout node holding a header section and an ordered list of Signature2 items, built
 * either by parse from a DOM node or by setHeader and addItem. serialize writes a prefixed opening
 * through XmlWriter, then the header's signed bytes, then each item's bytes in list order, and
 * finally a tag named by TAG_NAME. Both serialize and parse consult
 * AbstractEnvelope.getDecodedStrings and cut their work short when it returns null. Tag names and
 * error texts come from a string table decoded once in the static initializer.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Layout element: a header section followed by a list of signature items.
 */
public class Layout extends XmlNodeBase {

    private static final long serialVersionUID = -3621910850605219451L;
    public static final String TAG_NAME;
    
    /**
     * Must be set before serialize is called, since serialize calls sign on it directly.
     */
    private Section header = null;

    /**
     * Insertion order is the order serialize writes the items; getItems returns this same list,
     * not a copy.
     */
    private ArrayList items = new ArrayList<>();

    public ArrayList getItems() {
        return items;
    }

    public Section getHeader() {
        return header;
    }
    public void setHeader(Section sect) {
        this.header = sect;
    }
    /**
     * The array is sized to the list, so toArray fills and returns that same array.
     */
    public Signature2[] getItemArray() {
        Signature2[] fs = new Signature2[items.size()];
        fs = (Signature2[]) items.toArray(fs);
        return fs;
    }

    public void addItem(Signature2 item) {
        items.add(item);
    }

    /**
     * Entry 1 is the opening prefix, 3 the tag name, 2 and 0 the local names of item and header
     * children, and 4 the empty-node error message.
     */
    private static final String[] strings;
    // Decodes the class's string table.
    static {
        String[] arr = new String[5];
        int ix = 0;

        String s = "";
        int sLen = s.length();
        char partLen = '\u0012';
        int key = 20;
        boolean secondBlock = false;

        int index = -1;

        while (true) {
            index++;
            char[] arrc = s.substring(index, index + partLen).toCharArray();

            int i = 0;
            do {
                int xor;
                switch (i % 7) {
                    case 0: {
                        xor = 33;
                        break;
                    }

                    case 1: {
                        xor = 74;
                        break;
                    }

                    case 2: {
                        xor = 59;
                        break;
                    }

                    case 3: {
                        xor = 104;
                        break;
                    }

                    case 4: {
                        xor = 67;
                        break;
                    }

                    case 5: {
                        xor = 1;
                        break;
                    }

                    default: {
                        xor = 90;
                    }
                }

                // Position 3, for example, takes the value 104, so with the first block's key the
                // character is XORed with 20 ^ 104 = 124.
                arrc[i] = (char) (arrc[i] ^ (key ^ xor));
                ++i;
            } while (i < arrc.length);

            arr[ix++] = new String(arrc).intern();
            index += partLen;
            if (index < sLen) {
                partLen = s.charAt(index);
                continue;
            }
            // After the first block runs out, the loop restarts once on a second block with its
            // own length and key; the end of that second block stops the loop.
            if (secondBlock) {
                break;
            }

            s = "";
            sLen = "".length();
            partLen = '\u0011';
            key = 90;
            secondBlock = true;

            index = -1;
        }

        strings = arr;
        TAG_NAME = strings[3];
    }

    /**
     * Serializes the header and all items to XML.
     * @param path first argument of the writer
     * @param keyName second argument of the writer
     * @return serialized XML
     */
    public byte[] serialize(String path, String keyName) {
        XmlWriter dbl = new XmlWriter(path, keyName);
        // Written before the decoded strings are checked, so the opening appears even when the
        // item loop returns early.
        dbl.writePrefixed(strings[1], this.valid);

        String[] arrstring = AbstractEnvelope.getDecodedStrings();

        // The header's bytes always come before any item.
        dbl.writeRawBytes(header.sign(path + "", keyName));

        Signature2[] items = getItemArray();
        for (int i = 0; i < items.length; i++) {
            dbl.writeRawBytes(items[i].serialize(path + "", keyName));
            if (arrstring == null) {
                // the closing element is not written in this case
                return dbl.getOutput();
            }
        }
        // With zero items the loop never runs, so this tag follows the header even when the
        // decoded strings are null.
        dbl.writeOpenTag(strings[3]);
        return dbl.getOutput();
    }

    /**
     * Parses a layout from the given DOM node.
     * @param node Node to parse.
     * @return Layout
     * @throws XmlException If the node has no child nodes.
     */
    public static Layout parse(Node node) throws XmlException {
        String[] arrstring = AbstractEnvelope.getDecodedStrings();
        Layout layout = new Layout();
        layout.setNode(node);
        NodeList nodeList = node.getChildNodes();
        for (int n = 0; n < nodeList.getLength(); n++) {
            // no children are read when the decoded strings are unavailable
            if (arrstring == null) {
                break;
            }
            String localName = nodeList.item(n).getLocalName();
            // Children without a local name, such as text nodes, are skipped; names matching
            // neither table entry are ignored.
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[2])) {
                Signature2 item = Signature2.parse(nodeList.item(n));
                layout.items.add(item);
            } else if (localName.equals(strings[0])) {
                // A later header child replaces one read earlier.
                layout.setHeader(Section.parse(nodeList.item(n)));
            }
        }

        // Only a node with no children at all is rejected; a missing header or an empty item list
        // still returns a layout.
        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[4]);
        }
        return layout;
    }
}
