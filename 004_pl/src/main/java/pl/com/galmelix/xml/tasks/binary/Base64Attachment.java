/*
 * Holds a text attribute and a base64 value for one XML element, and converts between that element
 * and the object. parse reads the attribute and the first child's value from a DOM node, and
 * encodeXML writes them back through an XmlWriter. Both look up element names, the attribute name
 * and the error message in a string table that the static initializer builds once.
 */
package pl.com.galmelix.xml.tasks.binary;

import pl.com.galmelix.xml.tasks.DataObject;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractBase64Binary;

public class Base64Attachment extends AbstractBase64Binary {
    /**
     * Value of the element's attribute. It stays null until the constructor, setText or parse sets
     * it, and encodeXML writes it as is.
     */
    private String text = null;
    private static final String[] strings;

    // Decodes the string table, stored as two encoded parts, each split into length-prefixed blocks
    static {
        String[] result = new String[5];
        int index = 0;
        String currentString = "";
        int strLen = currentString.length();
        int keyBlockLength = 12;
        int pos = -1;
        int key = 61;
        boolean secondPart = false;

        // pos starts at -1, so the increment lands on 0 for the first block. After each block, pos
        // is moved onto the length character, and the next increment steps past it. Blocks fill
        // result in order, so the two parts together must yield exactly the five slots.
        while (true) {
            pos++;
            String encodedString = currentString.substring(pos, pos + keyBlockLength);
            char[] chars = encodedString.toCharArray();

            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0: mask = 32; break;
                    case 1: mask = 60; break;
                    case 2: mask = 88; break;
                    case 3: mask = 106; break;
                    case 4: mask = 8; break;
                    case 5: mask = 70; break;
                    default: mask = 117; break;
                }
                // Each character is XORed with key ^ mask, and the mask repeats every seven
                // positions. With key 61, position 0 uses 61 ^ 32 = 29, and position 7 uses 29
                // again.
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);

            result[index++] = new String(chars).intern();

            if ((pos += keyBlockLength) < strLen) {
                // the next block's length is stored right before it
                keyBlockLength = currentString.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second part restarts the walk from position 0 with its own first block length of
            // 16 and key 67.
            secondPart = true;
            currentString = "";
            strLen = "".length();
            keyBlockLength = 16;
            pos = -1;
            key = 67;
        }

        strings = result;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Base64Attachment(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public Base64Attachment() {
    }

    @Override
    public byte[] encodeXML(String indent, String charset) {
        DataObject.isEnabled();
        XmlWriter writer = new XmlWriter(indent, charset);
        writer.writeIndented(strings[0]);
        writer.writeAttribute(strings[3], this.text);
        // The inherited active flag decides whether a blank line is written before the value.
        writer.writeBlankLine(this.active);
        // A null value is skipped, so nothing is written between the attribute and the final tag.
        if (this.value != null) {
            writer.writeRaw(this.value);
        }
        writer.writeOpenTag(strings[1]);
        return writer.getOutput();
    }

    public static Base64Attachment parse(Node node) throws XmlException {
        Base64Attachment result = new Base64Attachment();
        DataObject.isEnabled();
        result.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        // A missing attribute leaves text null rather than failing the parse.
        Node textNode = attributes.getNamedItem(strings[2]);
        if (textNode != null) {
            result.setText(attributes.getNamedItem(strings[2]).getNodeValue());
        }
        NodeList nl = node.getChildNodes();
        // Only the first child node supplies the value; when there is none, the value becomes an
        // empty string.
        Node value = nl.item(0);
        if (value != null) {
            result.setValue(XmlSerializer.passThrough(value.getNodeValue()));
        } else {
            result.setValue("");
        }
        // An element with no child nodes is rejected here, after the value was already set to
        // empty on a result that is then discarded.
        if (nl.getLength() == 0) {
            throw new XmlException(strings[4]);
        }
        return result;
    }
}
