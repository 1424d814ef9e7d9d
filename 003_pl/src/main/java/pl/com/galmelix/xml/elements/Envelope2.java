/*
 * Holds one parsed or built envelope element made of an optional header (Footer2), an optional
 * footer (Footer) and an ordered list of Item2 children, each kept as a field. parse walks the DOM
 * children of a node and routes each named child to the matching part's own parse method. build
 * does the reverse: it writes an opening element, then each part's encoded bytes, then the closing
 * constant. Both methods read AbstractRequest.checkFlag() first, and a non-zero result shortens
 * what they read or write.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope2 extends XmlNodeHolder {
    private Footer2 header;
    private Footer footer;
    private ArrayList<Item2> items;
    public static final String TAG;
    /**
     * Element names and the exception text, filled once by the static block; index 0 doubles as
     * TAG and is written last by build.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[6];
        int count = 0;
        // The second call starts at the count returned by the first, so its chunks land right
        // after the first run's; the array of six must hold every chunk of both runs.
        count = unpack("", 18, 99, decoded, count);
        count = unpack("", 18, 98, decoded, count);
        strings = decoded;
        TAG = strings[0];
    }

    // Decodes a packed run of length-prefixed chunks into the constant table.
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        int length = packed.length();
        int chunkLength = firstLength;
        int index = 0;
        while (true) {
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                // Each char is XORed with the key and a position mask that repeats every seven
                // chars, so for key 99 position 8 uses mask(1) = 120.
                chars[position] = (char) (chars[position] ^ (key ^ mask(position)));
                position++;
            } while (position < chars.length);
            target[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= length) {
                return count;
            }
            // After the first chunk, whose length is passed in, each following chunk is preceded
            // by one char whose code is that chunk's length.
            chunkLength = packed.charAt(index);
            index++;
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 44;
            case 1:
                return 120;
            case 2:
                return 9;
            case 3:
                return 24;
            case 4:
                return 79;
            case 5:
                return 79;
            default:
                return 23;
        }
    }

    public Envelope2() {
        // Starts with an empty list so addItem works on a new instance, which parse relies on.
        this.items = new ArrayList();
    }

    public byte[] build(String username, String password) {
        XmlWriter writer = new XmlWriter(username, password);
        int flag = AbstractRequest.checkFlag();
        writer.writePrefixed(strings[4], active);
        // With the flag clear, header and footer come first, then items; with it set, header and
        // footer are skipped.
        if (flag == 0) {
            if (this.header != null) {
                writer.writeRawBytes(this.header.encode(username, password));
            }
            if (this.footer != null) {
                writer.writeRawBytes(this.footer.build(username, password));
            }
            // A null or empty list closes the envelope straight away with no item content.
            if (this.items == null) {
                writer.writeOpenTag(strings[0]);
                return writer.getOutput();
            } else if (this.items.isEmpty()) {
                writer.writeOpenTag(strings[0]);
                return writer.getOutput();
            }
        }
        for (Item2 item : this.items) {
            writer.writeRawBytes(item.build(username, password));
            // With the flag set, output ends after the first item and the closing constant is
            // never written.
            if (flag != 0) {
                return writer.getOutput();
            }
        }
        writer.writeOpenTag(strings[0]);
        return writer.getOutput();
    }

    public static Envelope2 parse(Node node) throws XmlException {
        int flag = AbstractRequest.checkFlag();
        Envelope2 envelope = new Envelope2();
        NodeList list = node.getChildNodes();
        // With the flag set, the loop starts past the last child and nothing is read.
        int start = list.getLength();
        if (flag == 0) {
            // A node with no children at all is rejected, before the node is stored.
            if (start == 0) {
                throw new XmlException(strings[2]);
            }
            envelope.setNode(node);
            start = 0;
        }
        for (int i = start; i < list.getLength(); ++i) {
            String name = list.item(i).getLocalName();
            if (name == null) {
                continue;
            }
            // Each child is matched against the header name, then the footer name, then the item
            // name; the first match wins and the rest are not tried.
            boolean valid = name.equals(strings[3]);
            if (flag == 0) {
                if (valid) {
                    // A later header child replaces an earlier one; the same holds for footers
                    // below.
                    Footer2 header = Footer2.parse(list.item(i));
                    envelope.setHeader(header);
                    continue;
                }
                valid = list.item(i).getLocalName().equals(strings[1]);
            }
            if (flag == 0) {
                if (valid) {
                    Footer footer = Footer.parse(list.item(i));
                    envelope.setFooter(footer);
                    continue;
                }
                valid = list.item(i).getLocalName().equals(strings[5]);
            }
            if (valid) {
                Item2 item = Item2.parse(list.item(i));
                // Items, unlike header and footer, accumulate in document order.
                envelope.addItem(item);
            }
        }
        return envelope;
    }

    public Footer2 getHeader() {
        return this.header;
    }

    public void setHeader(Footer2 header2) {
        this.header = header2;
    }

    public Footer getFooter() {
        return this.footer;
    }

    public void setFooter(Footer footer2) {
        this.footer = footer2;
    }

    public ArrayList<Item2> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<Item2> items2) {
        this.items = items2;
    }

    public void addItem(Item2 item) {
        this.items.add(item);
    }
}
