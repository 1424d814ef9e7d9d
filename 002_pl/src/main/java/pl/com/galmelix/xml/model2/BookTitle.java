/*
 * Reads one optional text value from an attribute of a DOM element and writes it back as bytes
 * through an XmlWriter. fromNode and toBytes take every element, attribute and error name from
 * lookupNames, which the static initializer fills once. When text is null, toBytes leaves the
 * attribute out.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class BookTitle
        extends XmlElement {

    public static final String ELEMENT_NAME;

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    /**
     * Accepts any node that has a local name, without checking which one; a node with none ends in
     * an XmlException carrying lookupNames[0].
     */
    public static BookTitle fromNode(Node node1)
            throws Exception {
        if (node1.getLocalName() != null) {
            BookTitle e = new BookTitle();
            NamedNodeMap attr = node1.getAttributes();
            Node item = attr.getNamedItem(lookupNames[1]);
            // When the attribute is absent, text stays null rather than empty.
            if (item != null) {
                e.setText(item.getNodeValue());
            }
            return e;
        }
        throw new XmlException(lookupNames[0]);
    }

    private static final String[] lookupNames;

    // decodes the lookup names from two encoded segments of length-prefixed chunks
    static {
        String[] names = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Start length of the first chunk; each later length is read from the char that follows
        // the previous chunk.
        char chunkLength = '\u001c';
        int pos = -1;
        int key = 65;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                // Each char is XORed with key ^ mask, mask picked by index % 7; at index 0, key 65
                // and mask 73 give 8.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second segment reruns the loop with its own start length and key; secondPart
            // ends the loop after it.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\t';
            pos = -1;
            key = 50;
            secondPart = true;
        }
        lookupNames = names;
        // ELEMENT_NAME is the same entry toBytes passes to its final writeOpenTag call.
        ELEMENT_NAME = lookupNames[3];
    }

    public byte[] toBytes(String enc, String charsetName) {
        XmlWriter writer = new XmlWriter(enc, charsetName);
        writer.writeIndented(lookupNames[2]);
        if (text != null) {
            writer.writeAttribute(lookupNames[4], text);
        }
        // The inherited dirty flag is passed in after the optional attribute and before the final
        // writeOpenTag call.
        writer.writeBlankLine(dirty);
        writer.writeOpenTag(lookupNames[3]);
        return writer
                .getOutput();
    }

}
