/*
 * Maps an XML element with a text child and an image child to and from this object. parse walks
 * the DOM children and fills the two fields through Text.parse and Image2.parse. toBytes writes
 * the fields back between prefixed tags through XmlWriter. Element names and the error message
 * come from STRINGS, which the static initializer fills before either method runs.
 */
package pl.com.galmelix.xml.signature3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;

public class Section extends XmlNodeBase {
    private Text text = null;
    private Image2 image = null;
    public static final String BODY_NAME;
    /**
     * Filled only by the static block: index 0 is the parse error message, and the other entries
     * are the names compared in parse or written in toBytes.
     */
    private static final String[] STRINGS;

    public Image2 getImage() {
        return image;
    }

    public void setImage(Image2 image) {
        this.image = image;
    }

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    /**
     * Both text and image must be set, because each is serialized unconditionally and a null one
     * throws NullPointerException; children get the same indentation as this element.
     */
    public byte[] toBytes(String indentation, String indentInc) {
        XmlWriter wr = new XmlWriter(indentation, indentInc);
        wr.writePrefixed(Settings2.getPrefix() + STRINGS[4], valid);
        wr.writeRawBytes(this.text.toBytes(indentation + "", indentInc));
        wr.writeRawBytes(this.image.toBytes(indentation + "", indentInc));
        wr.writeOpenTag(Settings2.getPrefix() + STRINGS[1]);
        return wr.getOutput();
    }

    /**
     * A matching child replaces any field set by an earlier match, so the last match wins;
     * children with other names are ignored.
     */
    public static Section parse(Node node) throws XmlException {
        String[] flags = AbstractSerializer.getStrings();
        Section section = new Section();
        section.setNode(node);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // When flags is null, no children are read and both fields stay null.
            if (flags == null) {
                break;
            }
            String localName = nodes.item(i).getLocalName();
            // nodes without a local name are skipped
            if (localName == null) {
                continue;
            }
            boolean matches = localName.equals(STRINGS[2]);
            if (matches) {
                section.setText(Text.parse(nodes.item(i)));
            }
            matches = nodes.item(i).getLocalName().equals(STRINGS[3]);
            if (matches) {
                section.setImage(Image2.parse(nodes.item(i)));
            }
        }
        // Counts raw child nodes, text and comments included, so only an element with no children
        // at all is rejected.
        if (nodes.getLength() == 0) {
            throw new XmlException(STRINGS[0]);
        }
        return section;
    }

    // decodes the element names and messages used by this class
    static {
        // Each entry is a slice of data whose length comes from the character before it, XORed per
        // character with key and a seven-value table picked by index mod 7; a second run with its
        // own key fills the remaining entries.
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '(';
        int offset = -1;
        int key = 22;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] = ((char) (chars[index] ^ (key ^ (index % 7 == 0 ? 64 : (index % 7 == 1 ? 25 : (index % 7 == 2 ? 34 : (index % 7 == 3 ? 94 : (index % 7 == 4 ? 66 : (index % 7 == 5 ? 9 : 45)))))))));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\b';
            offset = -1;
            key = 5;
            lastPart = true;
        }
        STRINGS = decoded;
        // BODY_NAME is the same name toBytes writes as the closing tag.
        BODY_NAME = STRINGS[1];
    }
}
