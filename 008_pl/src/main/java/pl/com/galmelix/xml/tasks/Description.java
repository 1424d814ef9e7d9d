/*
 * Represents a text value with an optional code and maps it to and from one XML element. It
 * extends AlgorithmElement, whose value field holds the text. decode checks the element's local
 * name, reads the code from an attribute and takes the text from the first child node. encodeXML
 * writes an opening tag, then the code and the text depending on a flag, then a closing element.
 * DecryptingTaskItem encodes one of these when its description is set.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model2.AlgorithmElement;

public class Description extends AlgorithmElement {
    public static final String tagName;
    private String code;
    private static final String[] decodedStrings;

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Description() {
    }

    /**
     * Stores the numeric code in text form, so 404 becomes the string "404".
     */
    public Description(String text, int decodeResponseCode) {
        this.value = text;
        this.code = Integer.toString(decodeResponseCode);
    }

    public byte[] encodeXML(String prefix, String encoding) {
        // With a zero flag, no code attribute is written and the text is written only when code is
        // non-null. With a nonzero flag, the code attribute is written when set, then an empty
        // line, and the text is written when value is non-null.
        int x = DataObject.probeFlag();
        XmlWriter writer = new XmlWriter(prefix, encoding);
        writer.writePrefixed(decodedStrings[2]);
        String code2 = this.code;
        if (x != 0) {
            if (code2 != null) {
                writer.writeAttribute(decodedStrings[0], this.code);
            }
            writer.writeEmptyLine(this.dirty);
            if (x == 0) {
                return writer.toByteArray();
            }
            // From here on code2 holds the text, so the check below tests value rather than code.
            code2 = value;
        }
        if (code2 != null) {
            writer.writeEscaped(value);
        }
        writer.writeElement(Description.decodedStrings[1]);
        return writer.toByteArray();
    }

    public static Description decode(Node node) throws XmlException {
        int n = DataObject.getFlag();
        // Any other local name throws with table entry 4, so callers must pass this element itself
        // and not its parent.
        if (node.getLocalName().equals(Description.decodedStrings[1])) {
            Description x = new Description();
            x.setNode(node);
            NamedNodeMap attributes = node.getAttributes();
            Node attribute = null;
            // The code attribute is optional. Without it, code stays null.
            attribute = attributes.getNamedItem(Description.decodedStrings[3]);
            Node parent;
            if (n != 0) {
                parent = attribute;
            }
            else {
                if (attribute != null) {
                    x.setCode(attributes.getNamedItem(Description.decodedStrings[3]).getNodeValue());
                }
                parent = node;
            }
            NodeList list = parent.getChildNodes();
            // Only the first child is read. A node that holds the text and then a comment gives
            // just the text.
            Node textNode = list.item(0);
            if (n == 0 && textNode != null) {
                x.setValue(DomSerializer.identity(textNode.getNodeValue()));
            }
            else {
                // This branch covers both a nonzero flag and an element with no children, leaving
                // value as an empty string rather than null.
                x.setValue("");
            }
            return x;
        }
        throw new XmlException(Description.decodedStrings[4]);
    }

    // Decodes the encoded string table, segment by segment.
    static {
        String[] strings = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // After the first segment, each segment's length comes from the character after the
        // previous one.
        int segmentLength = 4;
        int position = -1;
        int key = 31;
        boolean lastPart = false;
        while (true) {
            ++position;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 116;
                        break;
                    }
                    case 1: {
                        mask = 45;
                        break;
                    }
                    case 2: {
                        mask = 100;
                        break;
                    }
                    case 3: {
                        mask = 37;
                        break;
                    }
                    case 4: {
                        mask = 42;
                        break;
                    }
                    case 5: {
                        mask = 76;
                        break;
                    }
                    default: {
                        mask = 57;
                        break;
                    }
                }
                // The mask repeats every seven characters, by index modulo 7, and is XORed with
                // the key of the current pass.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second part is decoded with a different key.
            encoded = "";
            encodedLength = "".length();
            segmentLength = 4;
            position = -1;
            key = 40;
            lastPart = true;
        }
        decodedStrings = strings;
        // tagName equals entry 1, the name that decode checks and that encodeXML closes with.
        tagName = Description.decodedStrings[1];
    }
}
