/*
 * Reads a single attribute value from a DOM element into a Summary and writes it back as bytes
 * through XmlWriter. parse requires only that the node has a local name, and then reads one named
 * attribute. toBytes always writes an indented entry first. The attribute, a blank line and TAG
 * follow only when AttrEntry.getMode() is non-null. Attribute and tag names come from the table S,
 * which the static initializer unmasks once.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Summary extends XmlNodeBase {
    public static final String TAG;
    private static final String[] S;
    private String value;
    public String getValue() {return value;}
    public void setValue(String value) {this.value = value;}

    public static Summary parse(Node node) throws Exception {
        // a null mode takes the alternate path through the parse
        String mode = AttrEntry.getMode();
        String tagName;
        tagName = node.getLocalName();
        // Any element passes this check, because only a null local name is rejected; non-element
        // nodes such as text return null here.
        if (tagName == null)
            throw new XmlException(S[3]);
        // The source node is not stored on this result.
        Summary result = new Summary();
        Node vNode = node.getAttributes().getNamedItem(S[2]);
        // With a mode set, a missing attribute gives back a Summary whose value is still null.
        if (mode != null)
            if (null==vNode)
                return result;
        // The attribute is read under entry 2 of the table, while toBytes writes it under entry 4.
        result.setValue(vNode.getNodeValue());
        return result;
    }

    public byte[] toBytes(String encoding, String EOL) {
        XmlWriter w = new XmlWriter(encoding, EOL);
        String mode = AttrEntry.getMode();
        // The indented entry is written in both modes, so with no mode it is the whole output.
        w.writeIndented(S[1]);
        if (mode != null) {
            // A null value omits the attribute, so a Summary parsed without the attribute writes
            // none.
            if (null!=value)
                w.writeAttribute(S[4], value);
            // The blank line and TAG follow the attribute and are written only when a mode is set.
            w.writeBlankLine(valid);
            w.writeOpenTag(this.TAG);
        }
        return w.getOutput();
    }

    // XORs every char with the key and a 7-step mask
    private static String unmask(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 56;
                    break;
                case 4:
                    mask = 52;
                    break;
                case 5:
                    mask = 126;
                    break;
                default:
                    mask = 76;
                    break;
            }
            // For example with key 106 at j = 0 the mask is 40, so the char is XORed with 106 ^ 40
            // = 66.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

    static {
        // each packed string holds length-prefixed chunks; the first chunk length is fixed
        String[] strings = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 9;
        int pos = -1;
        while (true) {
            pos++;
            // Chunks after the first 9-char one take their length from the char that follows the
            // previous chunk.
            strings[count++] = unmask(packed.substring(pos, pos + chunkLength), 106);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = "".length();
        chunkLength = 28;
        pos = -1;
        while (true) {
            pos++;
            // The second string uses a first chunk of 28 chars and key 119; at j = 1 the mask is
            // 98, giving 119 ^ 98 = 21.
            strings[count++] = unmask(packed.substring(pos, pos + chunkLength), 119);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        S = strings;
        TAG = S[0];
    }
}
