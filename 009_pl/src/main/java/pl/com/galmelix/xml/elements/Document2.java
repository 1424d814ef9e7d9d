/*
 * Turns a DOM node into a tree of Item, Options and Envelope objects, and writes that tree back
 * out as XML bytes. A static string table supplies the element names: parse matches child local
 * names against it, and toBytes writes its entries as the opening line and the final tag. parse
 * dispatches each recognised child to that type's own parse method. toBytes asks each item and the
 * body for their bytes and appends them in order. Both methods read a Flags switch once at the
 * start, and it decides how much of the work runs.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends AbstractXmlNode {
    /**
     * Assigned at the end of the static block from table entry 4, the same entry toBytes passes to
     * writeOpenTag last.
     */
    public final static String ROOT_NAME;
    /**
     * Starts empty so parse can append to it; setItems replaces the list reference instead of
     * copying entries into it.
     */
    private List<Item> items = new ArrayList<>();
    private Options options = null;
    private Envelope body = null;
    /**
     * Filled once by the static initializer; parse and toBytes use it only by fixed index.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the packed string table, stored as length-prefixed XOR-encoded parts in two blocks
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 18;
        int position = -1;
        int key = 5;
        boolean lastBlock = false;
        // Each pass decodes partLength characters that start just after position, then reads the
        // character at the new position as the next part's length. Once a block runs out, the loop
        // switches one time to a second block with its own first length and key, and it stops when
        // that block runs out too.
        while (true) {
            String part = packed.substring(++position, position + partLength);
            strings[count++] = decode(part, key);
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            partLength = 14;
            position = -1;
            key = 33;
        }
        STRINGS = strings;
        ROOT_NAME = STRINGS[4];
    }

    public Envelope getBody() {
        return body;
    }
    public void setBody(Envelope body) {
        this.body = body;
    }
    public byte[] toBytes(String indent, String crlf){
        XmlWriter writer = new XmlWriter(indent, crlf);
        // Read once before the loop; when false, output is returned right after the first item, so
        // later items, the body and the final tag are not written.
        boolean enabled = Flags.enabled();
        writer.writeLine(STRINGS[5], valid);
        for(Item item : items) {
            // Items are written in list order, which is the order parse found them in.
            writer.writeRawBytes(item.toBytes(indent + "", crlf));
            if (!enabled) {
                return writer.getOutput();
            }
        }
        // The body is optional, and nothing is written for it when it is null.
        if(body != null)
            writer.writeRawBytes(body.toBytes(indent, crlf));
        writer.writeOpenTag(STRINGS[4]);
        return writer.getOutput();
    }

    public static Document2 parse(Node node) throws XmlException {
        Document2 document = new Document2();
        document.setNode(node);
        // When true, the loop below does not run, so the result has only its node set; the
        // empty-children check still follows.
        boolean disabled = Flags.disabled();
        NodeList l = node.getChildNodes();
        for (int i = 0; i < l.getLength() && !disabled; i++) {
            // Children with no local name are skipped, as are names that match no table entry.
            if (l.item(i).getLocalName() != null) {
                // Items accumulate, while a repeated options or body element replaces the earlier
                // one through its setter.
                if (l.item(i).getLocalName().equals(STRINGS[0]))
                    document.items.add(Item.parse(l.item(i)));
                else if (l.item(i).getLocalName().equals(STRINGS[3]))
                    document.setOptions(Options.parse(l.item(i)));
                else if (l.item(i).getLocalName().equals(STRINGS[1]))
                    document.setBody(Envelope.parse(l.item(i)));
            }
        }
        // Checked after the loop and only for a node with no children at all, so a node whose
        // children are only text still parses.
        if(l.getLength() == 0) {
            throw new XmlException(STRINGS[2]);
        }
        return document;
    }
    public List<Item> getItems() {
        return items;
    }
    public Options getOptions() {
        return options;
    }
    public void setItems(List<Item> items) {
        this.items = items;
    }
    public void setOptions(Options options) {
        this.options = options;
    }

    /**
     * Each character is XORed with key ^ mask, and index mod 7 picks the mask, so the masks repeat
     * every seven characters. The result is interned, so equal table entries share one instance.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 118;
                    break;
                case 5:
                    mask = 105;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
