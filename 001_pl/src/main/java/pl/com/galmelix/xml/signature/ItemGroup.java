/*
 * Holds an ordered list of Signer objects that are read from, and written back to, one XML
 * element. parse walks the element's child nodes and turns each child whose local name matches a
 * fixed name into a Signer through Signer.fromXml. serialize and serializeWith write a prefixed
 * start, then each Signer's signed bytes, then a closing name. They differ in where the prefix
 * comes from and in which Signer.sign overload they call. The names and the error message come
 * from the strings table that the static initializer sets up once.
 */
package pl.com.galmelix.xml.signature;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemGroup extends NodeBase {
    public static final String TAG;
    /**
     * Starts as an empty mutable list; setItems replaces the reference, so getItems, getItemArray
     * and addItem then work on the caller's list.
     */
    private ArrayList<Signer> items = new ArrayList();
    private static final String[] strings;

    static {
        // decode the string table chunk by chunk
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunk = 10;
        int key = 5;
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunk).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                // Each character is XORed with key combined with a mask picked by index modulo 7;
                // cases 5 and 6 use the same mask value.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunk;
            if (pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            length = data.length();
            // This is the second and last source, with a new starting chunk length and key;
            // lastBlock ends the loop once it is consumed.
            chunk = 9;
            key = 20;
            pos = -1;
            lastBlock = true;
        }
        strings = decoded;
        TAG = strings[1];
    }

    public ItemGroup() {
    }

    public ArrayList<Signer> getItems() {
        return this.items;
    }

    public Signer[] getItemArray() {
        // Because the array is presized to items.size(), toArray fills it directly; the result has
        // one slot per item and does not follow later changes to items.
        Signer[] array = new Signer[this.items.size()];
        return this.items.toArray(array);
    }

    public void setItems(ArrayList<Signer> items) {
        this.items = items;
    }

    public void addItem(Signer item) {
        this.items.add(item);
    }

    public byte[] serialize(String rootName, String encoding) {
        XmlWriter w = new XmlWriter(rootName, encoding);
        // a zero flag skips the first bounds check and never returns normally
        int flag = FlowState.secondary();

        // The start name is the shared namespace prefix from Defaults followed by strings[0]; the
        // closing name below uses strings[1], which is also TAG.
        w.writePrefixed(Defaults.namespacePrefix() + strings[0], valid);
        for (int i = 0; ; i++) {
            // With a non-zero flag the check runs from i = 0, so for two items i = 0 and 1 sign
            // them, and i = 2 writes the closing name and returns.
            if ((flag != 0 || i > 0) && i >= this.items.size()) {
                w.writeOpenTag(Defaults.namespacePrefix() + strings[1]);
                if (flag != 0) {
                    return w.getOutput();
                }
            }
            Signer s = this.items.get(i);

            // Each Signer produces its own byte block, which is appended verbatim after the
            // previous one, so the output order follows the list order.
            byte[] content = s.sign(String.valueOf(rootName), encoding);

            w.writeRawBytes(content);
        }
    }

    /**
     * Has the same layout as serialize, but the caller supplies the prefix x, both the start and
     * closing names use strings[1], and x is also passed to each Signer's sign call.
     */
    public byte[] serializeWith(String x, String rootName, String encoding) {
        XmlWriter w = new XmlWriter(rootName, encoding);
        // a zero flag skips the first bounds check and never returns normally
        int flag = FlowState.secondary();
        w.writePrefixed(x + strings[1], valid);
        for (int i = 0; ; i++) {
            if ((flag != 0 || i > 0) && i >= this.items.size()) {
                w.writeOpenTag(x + strings[1]);
                if (flag != 0) {
                    return w.getOutput();
                }
            }
            Signer s = this.items.get(i);

            byte[] content = s.sign(x, String.valueOf(rootName), encoding);

            w.writeRawBytes(content);
        }
    }

    public static ItemGroup parse(Node node)
            throws XmlEngineException {
        // a non-zero flag switches to the alternate parse path
        int flag = FlowState.primary();
        ItemGroup itemGroup = new ItemGroup();
        itemGroup.setNode(node);
        NodeList items = node.getChildNodes();
        for (int i = 0; ; i++) {
            boolean matches;
            // The bound check is skipped only on the first pass of the non-zero path; on the zero
            // path it ends the walk.
            if ((flag == 0 || i > 0) && i >= items.getLength()) {
                int count = items.getLength();
                if (flag == 0) {
                    // count is the number of child nodes of any kind, not of matched Signers, so
                    // an element that has only non-matching children still returns an empty group.
                    if (count == 0) {
                        throw new XmlEngineException(strings[3]);
                    }
                    return itemGroup;
                }
                // On the non-zero path, matches is set from whether any child nodes exist rather
                // than from a name comparison.
                matches = count != 0;
            } else {
                String localName = items.item(i).getLocalName();
                if (flag == 0) {
                    // Nodes without a local name, such as text and comment nodes, never reach the
                    // name comparison.
                    if (localName == null) {
                        continue;
                    }
                    localName = items.item(i).getLocalName();
                }
                matches = localName.equals(strings[2]);
            }
            if (matches) {
                // Each match is converted with Signer.fromXml and appended in document order.
                Signer signer = Signer.fromXml(items.item(i));
                itemGroup.items.add(signer);
            }
        }
    }
}
