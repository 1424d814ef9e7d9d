/*
 * Holds an optional name and a list of Option items parsed from one DOM element, and writes them
 * back out as bytes. parse reads the name from an attribute of the element, then turns each
 * matching child into an Option with Option.parse. serialize writes an opening line with the name
 * attribute, the bytes of each Option in list order, and a trailing groupTag. Both methods, and
 * groupTag itself, read tag and attribute names from the static strings table, which is filled
 * once at class load.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class NamedGroup extends XmlNodeBase {

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * Raw list. serialize casts every element to Option, so anything else put here through
     * setItems causes a ClassCastException when serialized.
     */
    protected ArrayList items = new ArrayList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stays null unless parse finds the attribute or setName is called. While it is null,
     * serialize writes no name attribute.
     */
    private String name = null;

    private static final String[] strings;

    static {
        // Decodes the XOR-obscured string table
        String[] decoded = new String[6];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = 2;
        int seed = 43;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (seed ^ mask));
                n++;
            } while (n < chars.length);
            decoded[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u001b';
            seed = 86;
            lastPart = true;
            pos = -1;
        }
        strings = decoded;
    }

    public static final String groupTag = strings[2];


    public byte[] serialize(String indent, String opts, String encoding) {
        XmlWriter wr = new XmlWriter(opts, encoding);
        int[] flags = Part.getFlags();
        wr.writeIndented(indent + strings[5]);

        // The name attribute and the blank line are written only when Part.getFlags() returns
        // null.
        if (flags == null) {
            if (name != null)
                wr.writeAttribute(strings[0], name);

            wr.writeBlankLine(valid);
        }

        if (items.size() > 0) {
            int i = 0;
            // The loop stops once i reaches items.size(). A non-null flags value makes it return
            // after the first Option, without the trailing groupTag.
            do {
                if (i >= items.size()) break;
                byte[] rec = ((Option) items.get(i)).serialize(indent, opts + "", encoding);
                wr.writeRawBytes(rec);
                i++;
                if (flags != null) {
                    return wr.getOutput();
                }

            } while (flags == null);
        }

        wr.writeOpenTag(indent + groupTag);

        return wr.getOutput();
    }

    public static NamedGroup parse(Node nd, int index) throws XmlException {
        NamedGroup group = new NamedGroup();
        group.setNode(nd);
        int[] flags = Part.getFlags();
        group.setIndex(index);

        NamedNodeMap nl = nd.getAttributes();
        Node nn = nl.getNamedItem(strings[3]);
        // When flags is null, the name is copied from the attribute if present, and nn is then
        // reset to the element, so the children below are read from nd itself.
        if (flags == null) {
            if (nn != null) {
                group.setName(nl.getNamedItem(strings[3]).getNodeValue());
            }
            nn = nd;
        }

        NodeList children = nn.getChildNodes();
        int i = 0;
        while (i < children.getLength()) {
            if (flags != null) {
                break;
            }
            String la = children.item(i).getLocalName();

            if (la != null && la.equals(strings[4])) {
                Node n = children.item(i);
                Option el = Option.parse(n, index);
                group.items.add(el);
            }
            i++;
        }

        // Every child node counts here, matched or not. An element with only non-matching children
        // returns a group with no items; only an element with no children throws.
        if (children.getLength() == (0)) {
            throw new XmlException(strings[1]);
        }
        return group;
    }
}
