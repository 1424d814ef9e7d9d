/*
 * Reads and writes an XML element that holds a list of SimpleElement children. fromNode walks a
 * DOM node's children and parses each one whose local name equals keys[1]. toBytes writes a
 * prefixed opening through XmlWriter, appends each item's encoded bytes and ends with keys[3].
 * Every element name comes from the keys table, which the static initializer fills when the class
 * loads. The value from Guard.getFlag() can cut either loop short.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Batch extends XmlNodeBase {

    public static final String elementName;

    private ArrayList<SimpleElement> items;

    /**
     * Throws XmlException when the node has no local name; otherwise returns a new Batch whose
     * items keep the matching children in document order.
     */
    public static Batch fromNode(Node node) throws Exception {
        int flag = Guard.getFlag();

        // DOM gives a null local name for nodes that are not elements or attributes, or that were
        // built without namespace support, so such input is rejected before any child is read.
        if (node.getLocalName() == null) {
            throw new XmlException(keys[2]);
        }

        Batch batch = new Batch();
        ArrayList<SimpleElement> items = new ArrayList<>();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // With a zero flag the method returns on the first pass, before setItems runs, so for
            // a node with children getItems on the result gives null.
            if (flag == 0)
                return batch;

            String name = nodes.item(i).getLocalName();
            // Text, comment and other non-element children report a null local name, and the null
            // test skips them before equals is called.
            if (name != null && name.equals(keys[1])) {
                Node methodParam = nodes.item(i);
                SimpleElement subNode = SimpleElement.parse(methodParam);
                items.add(subNode);
            }
        }

        batch.setItems(items);
        return batch;
    }

    public byte[] toBytes(final String prefix, final String encoding) {
        XmlWriter writer = new XmlWriter(prefix, encoding);
        writer.writePrefixed(keys[0], valid);
        int flag = Guard.getFlag();

        Iterator<SimpleElement> iterator = items.iterator();
        while (iterator.hasNext()) {
            // Each item encodes itself with the same prefix and encoding, and its bytes are
            // appended unchanged.
            writer.writeRawBytes(iterator.next().encode(prefix, encoding));

            // With a zero flag the output ends after the first item, without the keys[3] write.
            if (flag == 0)
                return writer.getOutput();

            if (flag != 0)
                continue;
        }
        // Reached once the items run out, and for an empty list straight away; keys[3] is the same
        // string that is published as elementName.
        writer.writeOpenTag(keys[3]);
        return writer.getOutput();
    }

    public ArrayList<SimpleElement> getItems() {
        return items;
    }

    public void setItems(ArrayList<SimpleElement> items) {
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
        char chunkLength = '\b';
        int pos = -1;
        int count = 0;
        nextChunk: while (true) {
            String substring = s.substring(++pos, pos + chunkLength);
            int part = -1;
            int seed = 44;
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
                            mask = 108;
                            break;
                        case 1:
                            mask = 40;
                            break;
                        case 2:
                            mask = 37;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 51;
                            break;
                        case 5:
                            mask = 48;
                            break;
                        default:
                            mask = 109;
                            break;
                    }
                    array[index] ^= (char) (seed ^ mask);
                    ++index;
                    checked = true;
                }
                final String intern = new String(array).intern();
                // part is -1 while the first string is read; when it runs out, the default branch
                // loads a second string and its first chunk length, the lines below set seed to
                // 121, and later chunks go through case 0 until that string ends the outer loop.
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
                        chunkLength = '\u001c';
                        pos = -1;
                        break;
                    }
                }
                part = 0;
                seed = 121;
                substring = s.substring(++pos, pos + chunkLength);
            }
        }
        keys = key;
        // Assigned only after keys is set, so elementName is the fourth string produced.
        elementName = keys[3];
    }
}
