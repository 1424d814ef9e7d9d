/*
 * Models one XML record that carries either a signed header or a signed body, converting it to
 * bytes and reading it back from a DOM node. Both serialize and parse read the static flag kept in
 * TextElement. When the flag is set, serialize skips the prefixed element and the header and
 * writes only the body, and parse reads no children. Element names and the exception text come
 * from a string table that the static initializer builds once, and that initializer also sets
 * tagName.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class RecordElement extends XmlNodeBase {

    /**
     * Filled by the static initializer: index 2 is the header element name, 1 the body element
     * name, 0 the empty-children exception text, 3 the tag written after the content, and 4 the
     * name passed to writePrefixed.
     */
    private static final String[] strings;
    public static final String tagName;

    public RecordElement() {
        header = null;
        message = null;
    }

    public SignedHeader getHeader() {
        return header;
    }

    public void setHeader(SignedHeader header) {
        this.header = header;
    }

    public SignedMessage getBody() {
        return message;
    }

    public void setBody(SignedMessage message) {
        this.message = message;
    }

    // Only one of header and body is written; the header takes precedence
    public byte[] serialize(String prefix, String encoding) {
        // Read once here; the flag is static in TextElement and shared by every instance, so any
        // caller can change it.
        boolean skippable = TextElement.isSuppressed();

        XmlWriter writer = new XmlWriter(prefix, encoding);
        if(!skippable) {
            writer.writePrefixed(strings[4], valid);
            // Inside the unsuppressed branch the first operand is always false, so this tests
            // header != null; a present header returns below and the body is not written.
            if (skippable || header != null) {
                // The empty concatenation yields a String from prefix, turning a null prefix into
                // the text "null".
                writer.writeRawBytes(header.sign(prefix + "", encoding));
                if (!skippable) {
                    writer.writeOpenTag(strings[3]);
                    return writer.getOutput();
                }
            }
        }
        // Reached when the flag is set or the header is null; when the flag is set, nothing has
        // been written before the body.
        writer.writeRawBytes(message.sign(prefix + "", encoding));
        writer.writeOpenTag(strings[3]);

        return writer.getOutput();
    }

    // Reads the first header or body child and stops there
    public static RecordElement parse(Node parentNode) throws XmlException {
        RecordElement out = new RecordElement();
        // When the flag is set the loop below runs zero times, leaving both header and body null.
        boolean notSuppressed = TextElement.isNotSuppressed();

        out.setNode(parentNode);

        NodeList childNodes = parentNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength() && notSuppressed; ++i) {
            String localName = childNodes.item(i).getLocalName();
            // Text and comment nodes have no local name and are skipped.
            if (localName != null) {
                if (localName.equals(strings[2])) {
                    out.setHeader( SignedHeader.parse(childNodes.item(i)) );
                    // The first matching child ends the scan, so at most one of header and body is
                    // set even when both appear.
                    break;
                }
                if (childNodes.item(i).getLocalName().equals(strings[1])) {
                    out.setBody( SignedMessage.parse(childNodes.item(i)) );
                    break;
                }
            }
        }

        // Checked after the scan: only a node with no children fails, while one with children but
        // no header or body returns an empty record.
        if(childNodes.getLength()==0) {
            throw new XmlException(strings[0]);
        }

        return out;
    }

    private SignedHeader header;
    private SignedMessage message;

    // Decodes the class's string table from two packed parts
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char pieceLength = '*';
        int position = -1;
        int partKey = 92;
        boolean lastPart = false;
        while (true) {
            position++;
            // Each piece is preceded by a character whose value is its length; position starts at
            // -1 and is incremented so it steps past that length character.
            char[] chars = packed.substring(position, position + pieceLength).toCharArray();
            int n = 0;
            do {
                int mask;
                // The mask cycles through seven values by index and is combined with the part key;
                // the ninth character (n = 8) takes the case 1 mask because 8 % 7 is 1.
                switch (n % 7) {
                    case 0:
                        mask = 0x49;
                        break;
                    case 1:
                        mask = 0x7F;
                        break;
                    case 2:
                        mask = 0xC;
                        break;
                    case 3:
                        mask = 0x35;
                        break;
                    case 4:
                        mask = 0x3C;
                        break;
                    case 5:
                        mask = 0x4D;
                        break;
                    default:
                        mask = 0x5D;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (partKey ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            position += pieceLength;
            // Data remains in the current part, so the next character gives the next piece length.
            if (position < packedLength) {
                pieceLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // When the first part runs out, the loop switches once to a second part with its own
            // key and starting length, and lastPart stops it when that part ends.
            packed = "";
            packedLength = packed.length();
            pieceLength = '\r';
            position = -1;
            partKey = 10;
            lastPart = true;
        }
        strings = decoded;
        tagName = strings[3];
    }

}
