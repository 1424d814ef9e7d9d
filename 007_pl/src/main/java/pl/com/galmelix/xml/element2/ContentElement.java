/*
 * Maps one XML element to an object that holds an Attachment, plus resource-location and
 * binary-data children added through BaseElement. The element and message names are decoded once
 * at class load, and every later lookup in serialize and parse reads from that shared array. parse
 * walks a DOM node's children and dispatches each one by its local name, while serialize writes
 * the parts back out in a fixed order. Both methods skip their branching work whenever
 * Reply.getHandlers() returns non-null.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.Attachment;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;

public class ContentElement extends BaseElement {

    /**
     * Holds names[2], the same name serialize writes last.
     */
    public static final String tag;
    /**
     * Six decoded strings: index 1 is written by serialize, indexes 0, 3 and 4 choose child
     * parsers, and index 5 is the parse error message.
     */
    private static final String[] names;
    /**
     * Stays null until setContent or parse finds a matching child; serialize dereferences it
     * without a check.
     */
    private Attachment content = null;

    // decodes the element names from two length-prefixed encoded blocks
    static {
        String[] decodedNames = new String[6];
        int decodedCount = 0;
        String encodedData = "";
        int dataLength = encodedData.length();
        // Length of the first name; each later length is read from the character that follows the
        // previous name.
        int step = 12;
        // Starts at -1 because each pass increments position before taking the substring, which
        // also skips past the length character.
        int position = -1;
        int key = 26;
        boolean secondPart = false;
        while (true) {
            position += 1;
            String encodedName = encodedData.substring(position, position + step);
            char[] nameChars = encodedName.toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats every seven characters, and each character is XORed with key ^
                // mask, so the same pass run again restores the input.
                switch (i % 7) {
                case 0:
                    mask = 44;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 28;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 55;
                    break;
                default:
                    mask = 100;
                    break;
                }
                nameChars[i] = (char) (nameChars[i] ^ (key ^ mask));
                i += 1;
            } while (i < nameChars.length);
            // Interning returns the canonical instance, which is shared with any equal string
            // literal.
            String decodedName = new String(nameChars).intern();
            decodedNames[decodedCount++] = decodedName;
            position += step;
            // If data remains, the character at position is the next name's length.
            if (position < dataLength) {
                step = encodedData.charAt(position);
                continue;
            }
            // The end of the second block stops decoding, and the end of the first block switches
            // to the second block with its own key and a first length of 3.
            if (secondPart) {
                break;
            }
            encodedData = "";
            dataLength = encodedData.length();
            step = 3;
            position = -1;
            key = 40;
            secondPart = true;
        }
        names = decodedNames;
        tag = names[2];
    }

    public ContentElement() {
    }


    public Attachment getContent() {
        return content;
    }

    public void setContent(Attachment value) {
        content = value;
    }

    public byte[] serialize(String tab, String xmlns) {
        XmlWriter writer  = new XmlWriter(tab, xmlns);
        boolean optionalWritten = false;
        // When no handlers are set, the prefixed marker is written and an optional part, if
        // present, takes the place of the default.
        if (Reply.getHandlers() == null) {
            writer.writePrefixed(names[1], valid);
            if (this.getOptional() != null) {
            	byte[] data1 = this.getOptional().encode(tab+"", xmlns);
            	writer.writeRawBytes(data1);
            	optionalWritten = true;
            }
        }
        // Exactly one of the optional and default parts is encoded, so the default is written
        // whenever handlers exist or no optional part is set.
        if (!optionalWritten) {
            byte[] data2 = this.getDefault().encode(tab+"", xmlns);
            writer.writeRawBytes(data2);
        }
        // Throws NullPointerException if no content was set.
        byte[] data3 = content.serialize(tab+"", xmlns);
        writer.writeRawBytes(data3);
        writer.writeOpenTag(names[2]);
        return writer.getOutput();
    }

    public static ContentElement parse(final Node root) throws XmlException {
        ContentElement obj = new ContentElement();
        XmlNodeBase[] parsers = Reply.getHandlers();
        obj.setNode(root);
        NodeList list = root.getChildNodes();
        // If handlers are present, the loop exits on its first pass, so only the node itself is
        // recorded.
        for (int i = 0; i < list.getLength(); i++) {
            if (parsers != null) {
                break;
            }
            String name = list.item(i).getLocalName();
            // Getting a null local name, as text nodes do, means the node is skipped.
            if (name == null) {
                continue;
            }
            // Unknown names are ignored, and a repeated attachment child overwrites the earlier
            // one.
            if (name.equals(names[4])) {
                obj.add(ResourceLocation.parse(list.item(i)));
            } else if (name.equals(names[0])) {
                obj.add(BinaryDataElement.parse(list.item(i)));
            } else if (name.equals(names[3])) {
                obj.setContent(Attachment.parse(list.item(i)));
            }
        }
        // This check runs after the loop and fails only when the node has no children of any kind,
        // whitespace text included.
        if (list.getLength() == 0)
            throw new XmlException(names[5]);
        return obj;
    }
}
