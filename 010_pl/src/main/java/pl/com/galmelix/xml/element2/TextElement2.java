/*
 * Holds a single text value as an element that is read from and written to XML through the
 * inherited TransformBase machinery. parseElement accepts a DOM node only when its local name
 * equals the first table string, and takes the value from the node's first child. encode passes
 * the third table string to the inherited build as the encoding name. The static initializer fills
 * the table before either method can run.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class TextElement2 extends TransformBase {
    public static final String encodingName;
    private static final String[] stringTable;

    /**
     * Only the newline and indent change per call; the encoding is fixed for the class.
     */
    public byte[] encode(String newline, String indent) {
        return build(encodingName, newline, indent);
    }

    public TextElement2(String theText) {
        this.value = theText;
    }

    public TextElement2() {
    }

    public static TextElement2 parseElement(Node element) throws XmlException {
        if (element.getLocalName().equals(stringTable[0])) {
            TextElement2 result = new TextElement2();
            result.setNode(element);
            // Only the first child is read, so text split over several child nodes keeps only its
            // first part.
            Node other = element.getChildNodes().item(0);
            if (other != null) {
                result.setValue(DomSerializer.identity(other.getNodeValue()));
            } else {
                // An element without children gets an empty value rather than null.
                result.setValue("");
            }
            return result;
        }
        throw new XmlException(stringTable[1]);
    }

    // decodes the packed string table; each chunk is preceded by its length
    static {
        String[] table = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        // Starting at -1 lets the increment at the loop head step past each length character: with
        // chunk length 9 the first chunk spans 0 to 8, offset becomes 9 where the next length is
        // read, and the next chunk starts at 10.
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 83;
                        break;
                    case 1:
                        key = 90;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 43;
                        break;
                    case 4:
                        key = 77;
                        break;
                    case 5:
                        key = 36;
                        break;
                    default:
                        key = 44;
                        break;
                }
                // The mask repeats every seven positions, and XOR undoes itself when applied with
                // the same mask.
                chars[pos] = (char) (chars[pos] ^ (82 ^ key));
                pos++;
            } while (pos < chars.length);
            table[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        stringTable = table;
        encodingName = stringTable[2];
    }
}
