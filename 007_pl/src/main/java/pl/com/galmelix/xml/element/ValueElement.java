/*
 * Models an element carrying a key name as text and an optional value attribute. encode writes it
 * through XmlWriter: the KEY tag opening, the value attribute when set, a blank line controlled by
 * the inherited active flag, the escaped key name, then the KEY tag again. fromNode reads the same
 * shape back from a DOM node, checking its local name against the static names table. The static
 * block builds that table from two packed parts and sets KEY from it.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class ValueElement
        extends BaseXmlProcessor {
    public static final String KEY;


    /**
     * Kept as text; null means encode writes no attribute.
     */
    private String value;

    public ValueElement() {
    }

    /**
     * Stores the number as its decimal text, so 42 becomes "42".
     */
    public ValueElement(String key, int value) {
        this.keyName = key;
        this.value = Integer.toString(value);
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The attribute is written right after writeIndented(KEY) and before the escaped key name, so
     * this order places the value inside the opening of the element. A null value skips the
     * attribute, and a null key name skips the text.
     */
    public byte[] encode(String version, String recipient) {
        XmlWriter writer = new XmlWriter(version, recipient);
        writer.writeIndented(KEY);
        if (this.value != null) {
            writer.writeAttribute(names[2], this.value);
        }
        // Passes the inherited active flag, so whether a blank line appears depends on that state.
        writer.writeBlankLine(this.active);
        if (this.keyName != null)
            writer.writeEscaped(this.keyName);
        writer.writeOpenTag(KEY);
        return writer.getOutput();
    }

    /**
     * Accepts only a node whose local name equals names[1]; any other node raises XmlException
     * with names[0].
     */
    public static ValueElement fromNode(Node node) throws XmlException {
        if (node.getLocalName().equals(names[1])) {
            ValueElement valueElement = new ValueElement();
            valueElement.setNode(node);

            NamedNodeMap attr = node.getAttributes();

            // When the attribute named names[3] is absent, value stays null.
            Node valueNode = attr.getNamedItem(names[3]);
            if (valueNode != null) {
                valueElement.setValue(attr.getNamedItem(names[2]).getNodeValue());
            }

            // Only the first child is read, and a childless element gets "" as its key name.
            Node nodeIdentity = node.getChildNodes().item(0);
            if (nodeIdentity != null) {
                valueElement.setKeyName(XmlSerializer.passThrough(nodeIdentity.getNodeValue()));
            } else {
                valueElement.setKeyName("");
            }

            return valueElement;
        }
        throw new XmlException(names[0]);
    }


    /**
     * Five entries; fromNode uses indexes 0 to 3, and slot 4 becomes KEY.
     */
    private static final String[] names;

    static {
        // The table is packed in two strings of length-prefixed chunks, each part with its own key.
        String[] dna = new String[5];
        int position = 0;
        String key = "";
        int count = key.length();
        int chunkSize = 35;
        int recodeCycle = 53;
        boolean lastPart = false;
        int startChar = -1;
        // Chunks follow the same length-prefixed layout: the first has size 35, and each later
        // size is read from the char that follows the previous chunk.
        while (true) {
            startChar++;
            char[] code = key.substring(startChar, startChar + chunkSize).toCharArray();

            int recodeIndex = code.length;
            int index = 0;
            do {
                switch (index % 7) {
                    case 0:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 106));
                        break;
                    case 1:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 16));
                        break;
                    case 2:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 5));
                        break;
                    case 3:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 123));
                        break;
                    case 4:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 122));
                        break;
                    case 5:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 112));
                        break;
                    default:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 115));
                }
                index++;
            } while (index < recodeIndex);

            dna[(position++)] = new String(code).intern();

            startChar += chunkSize;
            // After the first key is used up, decoding restarts on a second key with chunk size 4
            // and cycle 94. With lastPart set, the end of that key stops the loop.
            if (startChar < count) {
                chunkSize = key.charAt(startChar);
            } else if (lastPart) {
                break;
            } else {
                key = "";
                count = key.length();
                chunkSize = 4;
                recodeCycle = 94;
                lastPart = true;
                startChar = -1;
            }
        }
        names = dna;
        // KEY is the tag name that encode passes to both writeIndented and writeOpenTag.
        KEY = names[4];
    }
}
