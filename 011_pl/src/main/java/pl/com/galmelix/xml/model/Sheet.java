/*
 * Reads and writes an XML element that holds a list of Bundle children. fromNode turns each child
 * whose local name equals keys[2] into a Bundle through Bundle.fromNode and stores the list with
 * setItems. toBytes writes a prefixed opening with keys[1] and, when Guard.getCount() returns
 * zero, appends each Bundle's serialized bytes and then keys[3]. The element names come from the
 * keys table, which the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Sheet extends XmlNodeBase {

    public static final String elementName;

    private ArrayList<Bundle> items;

    /**
     * Throws XmlException with keys[0] when the node has no local name; otherwise collects the
     * matching children in document order.
     */
    public static Sheet fromNode(Node node) throws Exception {
        int flag = Guard.getFlag();
        if (node.getLocalName() == null) {
            throw new XmlException(keys[0]);
        }

        Sheet sheet = new Sheet();
        ArrayList<Bundle> items = new ArrayList<>();

        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // With a zero flag the method returns on the first pass, before setItems runs, so for
            // a node with children the result has null items.
            if (flag == 0) {
                return sheet;
            }
            String localName = nodes.item(i).getLocalName();
            // Non-element children have a null local name and are skipped before equals is called.
            if (localName != null && localName.equals(keys[2])) {
                Node childNode = nodes.item(i);
                // Each matching child is parsed by Bundle itself, so its own content is read there
                // and not here.
                Bundle subNode = Bundle.fromNode(childNode);
                items.add(subNode);
            }
        }

        sheet.setItems(items);
        return sheet;
    }

    public byte[] toBytes(final String prefix, final String encoding) {
        XmlWriter writer = new XmlWriter(prefix, encoding);
        // This method reads Guard.getCount(), not getFlag(); any nonzero value leaves only the
        // prefixed opening in the output.
        int flag = Guard.getCount();

        writer.writePrefixed(keys[1], valid);

        if (flag == 0)
        {
            // Null items skip the loop, but keys[3] is still written, so the result is an opening
            // with its closing and nothing between.
            if (items != null)
            {
                Iterator<Bundle> iterator = items.iterator();
                while (iterator.hasNext())
                {
                    // Each Bundle serializes with the same prefix and encoding, and its bytes are
                    // appended unchanged.
                    writer.writeRawBytes(iterator.next().serialize(prefix, encoding));
                    if (flag != 0)
                    {
                        return writer.getOutput();
                    }
                    if (flag != 0)
                    {
                        break;
                    }
                }
            }
            // keys[3] is the same string that is published as elementName.
            writer.writeOpenTag(keys[3]);
        }

        return writer.getOutput();
    }

    public ArrayList<Bundle> getItems() {
            return items;
        }

        public void setItems(ArrayList<Bundle> items) {
        this.items = items;
        }

    private static final String[] keys;

    static {
        // Builds the four names: each chunk of s is preceded by a char that gives its length, each
        // char of the chunk is XORed with seed ^ mask, and the result is interned into key in
        // order.
        final String[] key = new String[4];
        String s = "";
        int total = s.length();
        char chunkLength = '\u001c';
        int pos = -1;
        int count = 0;
        nextChunk: while (true) {
            String substring = s.substring(++pos, pos + chunkLength);
            int part = -1;
            int seed = 79;
            while (true) {
                final char[] array = substring.toCharArray();
                int index = 0;
                // chunks of at most one character are decoded before the bounds check
                boolean checked = array.length > 1;
                while (!checked || array.length > index) {
                    int mask;
                    // The mask repeats every seven characters, so index 7 uses the same mask as
                    // index 0.
                    switch (index % 7) {
                        case 0:
                            mask = 16;
                            break;
                        case 1:
                            mask = 121;
                            break;
                        case 2:
                            mask = 118;
                            break;
                        case 3:
                            mask = 40;
                            break;
                        case 4:
                            mask = 47;
                            break;
                        case 5:
                            mask = 29;
                            break;
                        default:
                            mask = 52;
                            break;
                    }
                    array[index] ^= (char) (seed ^ mask);
                    ++index;
                    checked = true;
                }
                final String intern = new String(array).intern();
                // part is -1 for the first string; when it runs out, the default branch loads a
                // second string with first chunk length 20, the lines below set seed to 61, and
                // case 0 handles its chunks until that string ends the outer loop.
                switch (part) {
                    case 0: {
                        key[count++] = intern;
                        if ((pos += chunkLength) < total) {
                            chunkLength = s.charAt(pos);
                            break;
                        }
                        break nextChunk;
                    }
                    default: {
                        key[count++] = intern;
                        if ((pos += chunkLength) < total) {
                            chunkLength = s.charAt(pos);
                            continue nextChunk;
                        }
                        s = "";
                        total = s.length();
                        chunkLength = '\u0014';
                        pos = -1;
                        break;
                    }
                }
                part = 0;
                seed = 61;
                substring = s.substring(++pos, pos + chunkLength);
            }
        }
        keys = key;
        // Assigned after keys is set, so elementName is the fourth string produced.
        elementName = keys[3];
    }
}
