/*
 * Models an XML element with two optional string attributes, a label and a name. encode writes one
 * indented element line with those attributes and returns the writer's bytes, while parse builds
 * an instance from a DOM node's attribute map. All tag and attribute names come from KEYS, which
 * the static initializer fills once before either method can run, and TAG exposes one of those
 * entries. Both encode and parse branch on whether Config.getFlags() returns null.
 */
package pl.com.galmelix.xml.parts;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Attachment extends XmlNodeBase {
    public static final String TAG;
    private String label = null;
    private String name = null;
    /**
     * Holds the tag and attribute names at fixed indices; encode and parse read them by index, so
     * the order set by the static block must be kept.
     */
    private static final String[] KEYS = new String[6];

    public Attachment() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public byte[] encode(String ind, String indentStep, String encoding) {
        // When the flags are null, the label attribute is never written and marker keeps the
        // label, so the second attribute then depends on the label being non-null rather than the
        // name.
        String[] guard = Config.getFlags();
        XmlWriter out = new XmlWriter(indentStep, encoding);
        out.writeIndented(new StringBuilder().append(ind).append(KEYS[1]).toString());
        String marker = this.label;
        if (guard != null) {
            if (marker != null) {
                out.writeAttribute(KEYS[2], this.label);
            }
            // With flags present, the second attribute is written only when the name is non-null.
            marker = this.name;
        }
        if (marker != null) {
            out.writeAttribute(KEYS[0], this.name);
        }
        out.writeCloseLine();
        return out.getOutput();
    }

    /**
     * Records the DOM node and its index through the base class before reading attributes;
     * getNamedItem returns null for an absent attribute, which is what the null checks test.
     */
    public static Attachment parse(Node node, int index) throws XmlException {
        String[] guard = Config.getFlags();
        Attachment attm = new Attachment();
        attm.setNode(node);
        attm.setIndex(index);
        NamedNodeMap attr = node.getAttributes();
        Node name = attr.getNamedItem(KEYS[3]);
        if (guard != null) {
            if (name != null) {
                attm.setLabel(attr.getNamedItem(KEYS[2]).getNodeValue());
            }
            name = attr.getNamedItem(KEYS[5]);
        }
        if (name != null) {
            attm.setName(attr.getNamedItem(KEYS[0]).getNodeValue());
        }
        return attm;
    }

    static {
        // Keys are stored as length-prefixed chunks in two parts, each XOR-ed with its own salt
        int count = 0;
        // Each pass decodes one chunk per loop iteration into the next free KEYS slot, counted by
        // count.
        String data = "";
        // Only the first chunk's length is given here; every later length is the character stored
        // right after the previous chunk.
        int chunkLength = 14;
        int salt = 3;
        int pos = -1;
        while (true) {
            // pos starts at -1 and is incremented first, so the first chunk begins at 0 and each
            // later chunk skips the length character.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the chunk position, and each char is XORed
                // with salt ^ mask; with salt 3, position 0 uses 3 ^ 113 = 114.
                switch (j % 7) {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (salt ^ mask));
                j++;
            } while (j < chars.length);
            // Interning lets equal decoded names share one String instance.
            KEYS[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < data.length()) {
                chunkLength = data.charAt(pos);
            } else if (salt == 3) {
                data = "";
                chunkLength = 7;
                salt = 46;
                pos = -1;
            } else {
                break;
            }
        }
        // TAG is assigned only after both passes have filled KEYS.
        TAG = KEYS[4];
    }

    private static XmlException passThrough(XmlException newX) {
        return newX;
    }

}
