/*
 * Represents a text element whose identifier comes from the first child node's value, and hands
 * serialization to signBytes in the base class. It also holds the static suppressed flag that
 * RecordElement and this class's parse read; while the flag is set, parse stores an empty
 * identifier. Element names and the exception text are built once by the static initializer.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class TextElement extends SignatureBase {

    private static final String[] strings;
    public static final String tagName;
    /**
     * One value shared by all callers; it starts false and is set explicitly in the static
     * initializer.
     */
    private static boolean suppressed;

    // Decodes the class's string table
    static {
        setSuppressed(false);

        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char pieceLength = '\t';
        int position = -1;
        while (true) {
            position++;
            // Same scheme as RecordElement's table, but with one part and a fixed key: pieces are
            // length-prefixed, and each character is XORed with 65 combined with a mask chosen by
            // index modulo 7.
            char[] chars = packed.substring(position, position + pieceLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 0x30;
                        break;
                    case 1:
                        mask = 0x65;
                        break;
                    case 2:
                        mask = 0x20;
                        break;
                    case 3:
                        mask = 0x25;
                        break;
                    case 4:
                        mask = 0x41;
                        break;
                    case 5:
                        mask = 0x1C;
                        break;
                    default:
                        mask = 0x12;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (65 ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            position += pieceLength;
            // There is only one part, so reaching its end completes the table.
            if (position >= packedLength) {
                break;
            }
            pieceLength = packed.charAt(position);
        }
        strings = decoded;
        // tagName is the first entry, the same name serialize passes to signBytes.
        tagName = strings[0];
    }


    /**
     * Sets the inherited identifier directly, without any node.
     */
    public TextElement(String str) {
        this.identifier = str;
    }

    public TextElement() {
    }

    public byte[] serialize(String path, String encoding) {
        return signBytes(strings[0], path, encoding);
    }

    public static TextElement parse(Node node) throws XmlException {
        boolean suppressedNot = TextElement.isNotSuppressed();

        String localName = node.getLocalName();
        String elementName = strings[1];
        // The local name must equal strings[1]; any other name raises an XmlException carrying
        // strings[2].
        if (localName.equals(elementName)) {
            TextElement elem = new TextElement();
            elem.setNode(node);
            // Only the first child is read; an element with no children, or a parse while the flag
            // is set, gets an empty identifier rather than null.
            node = node.getChildNodes().item(0);
            if (suppressedNot && node != null) {
                String text = node.getNodeValue();
                elem.setIdentifier(XmlSerializer.passThrough(text));
            } else {
                elem.setIdentifier("");
            }
            return elem;
        } else {
            throw new XmlException(strings[2]);
        }
    }

    public static void setSuppressed(boolean flag) {
        suppressed = flag;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    public static boolean isNotSuppressed() {
        return !isSuppressed();
    }

    /** The switch 009's element3 files test (009's copy of this class holds it): set, their ordinary path. */
    public static int getState() {
        // Always returns 1, so checkState always returns 0.
        return 1;
    }

    public static int checkState() {
        return getState() == 0 ? 'R' : 0;
    }
}
