/*
 * Holds one value plus text kept in the inherited prefix field, and converts it to and from a DOM
 * element. parse reads the value from an attribute and the text from the first child node.
 * buildPayload writes both back through an XmlWriter, using names from the static table that the
 * initializer fills before either method can run.
 */
package pl.com.galmelix.xml.schema;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.PayloadBase;

public class Parameter extends PayloadBase {
    /**
     * Written as an attribute by buildPayload; stays null when parse finds no matching attribute.
     */
    private String value = null;
    private static final String[] names;

    // Decodes the packed string table.
    static {
        // Five slots, filled in order by the two decode loops, each with its own key.
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 41;
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 21);
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = 12;
        position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 93);
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        names = decoded;
    }

    /**
     * Uses the same XOR scheme as the other schema classes but with its own seven-mask cycle. At
     * index 3, 3 % 7 = 3 gives mask 30, so with key 21 that char is XORed with 21 ^ 30 = 11.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 105;
                    break;
                case 5:
                    mask = 42;
                    break;
                default:
                    mask = 1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < length);
        return new String(chars).intern();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Puts name into the inherited prefix field, the same slot parse fills with the element's
     * text.
     */
    public Parameter(String name, String value) {
        this.prefix = name;
        this.value = value;
    }

    public Parameter() {
    }

    /**
     * Writes names[2], then the value as the names[4] attribute, then a blank line governed by the
     * inherited valid flag, then the optional raw text, and last names[3].
     */
    @Override
    public byte[] buildPayload(String prefix, String indent) {
        XmlWriter writer = new XmlWriter(prefix, indent);
        writer.writeIndented(names[2]);
        writer.writeAttribute(names[4], value);
        writer.writeBlankLine(valid);
        // This is the method's prefix argument, which hides the inherited field the constructor
        // sets; a null argument writes nothing at this step.
        if (prefix != null)
            writer.writeRaw(prefix);
        writer.writeOpenTag(names[3]);
        return writer.getOutput();
    }

    public static Parameter parse(Node root) throws XmlException {
        Parameter new_name = new Parameter();
        new_name.setNode(root);
        NamedNodeMap attributes = root.getAttributes();
        // The value is read only when the attribute named by names[1] is present; otherwise it
        // stays null.
        if (attributes.getNamedItem(names[1]) != null) {
            new_name.setValue(attributes.getNamedItem(names[4]).getNodeValue());
        }
        NodeList nodes = root.getChildNodes();
        // Only the first child node is used, and its value goes through XmlSerializer.passThrough
        // before becoming the prefix.
        Node node = nodes.item(0);
        if (node != null) {
            new_name.setPrefix(XmlSerializer.passThrough(node.getNodeValue()));
        } else {
            new_name.setPrefix("");
        }
        // An element with no child nodes at all is rejected, with names[0] as the message.
        if (nodes.getLength() == 0) throw new XmlException(names[0]);
        return new_name;
    }
}
