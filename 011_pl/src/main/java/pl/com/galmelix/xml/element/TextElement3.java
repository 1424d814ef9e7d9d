/*
 * Represents an XML element carrying a text attribute, an element name and a value, built either
 * from an int or from a DOM node. serialize writes an indented tag, optionally a text attribute
 * and a line end, then the element name and a closing tag. parse checks the node's local name,
 * then takes the text from an attribute and the value from the first child text, both only when
 * Command.getFlip() is true. Tag and attribute names come from a string table filled by the static
 * initializer.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.Serial;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signing2.ValueElement;

public class TextElement3 extends ValueElement {

    public static final String ELEMENT_NAME;
    private String text;
    private static final String[] strings;

    static {
        // Decodes the string table.
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 11;
        int key = 115;
        boolean lastPart = false;
        int pos = -1;
        // Part lengths come from the character after each part; after the first run, a second run
        // with a new length and key is read before the loop ends, and at most five entries fit.
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                // For example j = 9 gives 9 % 7 = 2 and mask 23, combined with key 115 as 115 ^ 23
                // = 100.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "";
            dataLength = data.length();
            partLength = 4;
            pos = -1;
            key = 67;
        }
        strings = decoded;
        // Uses entry 2, while parse accepts nodes named by entry 0.
        ELEMENT_NAME = strings[2];
    }

    public TextElement3() {
    }

    public TextElement3(String elementName, int value) {
        this.elementName = elementName;
        // Stores the decimal form, so 42 becomes "42".
        this.text = Integer.toString(value);
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] serialize(String tagName, String spaceName) {
        XmlWriter writer = new XmlWriter(tagName, spaceName);
        boolean flop = Command.getFlop();
        writer.writeIndented(strings[2]);
        String current = this.text;
        // With the flop off, the text attribute is written only when set, then a line end, and the
        // element-name check switches to elementName itself.
        if (!flop) {
            if (current != null) {
                writer.writeAttribute(strings[4], this.text);
            }
            writer.writeEscaped(LINE_END);
            current = this.elementName;
        }
        // With the flop on, current is still the text, so elementName is written only when text is
        // non-null; for example text "7" and elementName "x" write "x".
        if (current != null) {
            writer.writeEscaped(this.elementName);
        }
        writer.writeOpenTag(strings[2]);
        return writer.getOutput();
    }

    public static TextElement3 parse(Node node) throws XmlException {
        boolean flip = Command.getFlip();
        if (node.getLocalName().equals(strings[0])) {
            TextElement3 element = new TextElement3();
            element.setNode(node);
            NamedNodeMap attributes = node.getAttributes();
            // Looks up one attribute key but reads the text from another one on the next lines.
            Node source = attributes.getNamedItem(strings[3]);
            if (flip) {
                if (source != null) {
                    element.setText(attributes.getNamedItem(strings[4]).getNodeValue());
                }
                // With the flip on, the value is read from the element's own children; with it
                // off, source remains the looked-up attribute node.
                source = node;
            }
            Node child = source.getChildNodes().item(0);
            if (flip && child != null) {
                element.setValue(Serial.passThrough(child.getNodeValue()));
                return element;
            }
            // Any path other than flip on with a child present leaves the value as an empty
            // string.
            element.setValue("");
            return element;
        }
        throw new XmlException(strings[1]);
    }
}
