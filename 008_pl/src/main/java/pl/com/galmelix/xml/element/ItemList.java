/*
 * Holds an ordered list of Signer items for one XML element. parse walks a DOM node's children and
 * turns each child whose local name matches a table entry into a Signer via Signer.fromXml.
 * serialize writes the element back, letting each Signer emit its own bytes after the prefixed
 * start tag and before the final tag. Both methods read a flag from Flags once at the start, which
 * decides whether every child or item is handled or only the first. The element names come from a
 * string table built in the static initializer.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Signer;

public class ItemList extends XmlBase {
    public static final String elementName;
    /**
     * Raw list whose elements serialize casts to Signer; parse only ever adds Signer instances,
     * but setItems can replace it with any list.
     */
    private ArrayList items;
    private static final String[] strings;

    public ItemList() {
        this.items = new ArrayList();
    }

    public ArrayList getItems() {
        return this.items;
    }

    public void setItems(ArrayList list) {
        this.items = list;
    }

    public byte[] serialize(String prefix, String indent, String encoding) {
        boolean primarySet;
        boolean enabled;
        XmlWriter writer;
        writer = new XmlWriter(indent, encoding);
        enabled = Flags.isPrimarySet();
        // The prefixed tag is written before any item so the items' bytes follow it; the dirty
        // field inherited from XmlBase is passed along.
        writer.writePrefixed(prefix + strings[1], this.dirty);
        int i = 0;
        primarySet = enabled;
        while (i < items.size()) {
            // Each item's bytes are produced with the same prefix, indent and encoding and
            // appended verbatim; with an empty list the loop is skipped and only the two tags are
            // written.
            writer.writeRawBytes(((Signer) items.get(i)).sign(prefix, indent + "", encoding));
            i++;
            if (!primarySet) {
                // Without the flag the first item ends the output, no closing element is written.
                return writer.getOutput();
            }
        }
        // Reached only when the flag is set or the list is empty.
        writer.writeOpenTag(prefix + strings[2]);
        return writer.getOutput();
    }

    public static ItemList parse(Node node, int index) throws XmlException {
        ItemList list;
        NodeList children;
        boolean primarySet;
        String name;
        boolean enabled;
        list = new ItemList();
        primarySet = Flags.isPrimarySet();
        list.setNode(node);
        list.setIndex(index);
        children = node.getChildNodes();
        int position = 0;
        enabled = primarySet;
        // With the flag set, every child is visited and nodes without a local name, such as text,
        // are skipped; without it, the loop stops after position 0, so at most one Signer is read.
        while (position < children.getLength()) {
            name = children.item(position).getLocalName();
            if (!enabled || name != null) {
                if (name.equals(strings[0])) {
                    Signer method = Signer.fromXml(children.item(position));
                    list.items.add(method);
                }
            }
            position++;
            if (!enabled) {
                break;
            }
        }
        return list;
    }

    private static XmlException passThrough(XmlException exception) {
        return exception;
    }

    static {
        // Fills a three-entry table: index 0 is the child name parse matches, index 1 and index 2
        // are the tags serialize writes, and index 2 is also exported as elementName.
        String strings1[];

        strings1 = new String[3];

        int v0 = 0;
        String str = "";
        int len = str.length();
        char currentChar = '\t';
        int i = -1;
        do {
            i++;
            char chars[] = str.substring(i, i + currentChar).toCharArray();

            int j = 0;
            int cipherKey = 57;

            do
            {
                int cipherValue;
                switch(j % 7)
                {
                case 0:
                    cipherValue = 13;
                    break;

                case 1:
                    cipherValue = 95;
                    break;

                case 2:
                    cipherValue = 104;
                    break;

                case 3:
                    cipherValue = 27;
                    break;

                case 4:
                    cipherValue = 19;
                    break;

                case 5:
                    cipherValue = 60;
                    break;

                default:
                    cipherValue = 111;
                    break;
                }
                // Each character is XORed with the fixed key combined with a value picked by its
                // position modulo 7, so the mixing pattern repeats every seven characters.
                chars[j] = (char)(chars[j] ^ (cipherKey ^ cipherValue));
                j++;
            } while (chars.length > j);
            strings1[v0++] = (new String(chars)).intern();

            // The next part's length is stored in front of it.
            if ((i += currentChar) < len)
            {
                currentChar = str.charAt(i);
                continue;
            }
            // Assigned only after the last part is consumed, since each static final must be set
            // exactly once.
            strings = strings1;
            elementName = strings[2];
            break;
        } while (true);
    }
}
