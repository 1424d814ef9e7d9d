/*
 * Models a text-only signature element whose content lives in the inherited prefix field. The
 * content constructor stores text directly, and buildPayload writes it through encodeSegment under
 * the table entry also published as TAG_NAME. fromNode builds an instance from a DOM node whose
 * local name matches another table entry, copying its first child's value through
 * XmlSerializer.passThrough. The tag names and the rejection message all come from a table filled
 * once by the static initializer.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

/**
 * Payload element carrying plain text content.
 */
public class TextPayload extends AbstractSignatureElement {

    public final static String TAG_NAME;
    private final static String[] STRINGS;

    /**
     * Initializes the static tables
     */
    static {
        final int length = "".length();
        int i = -1;
        // The char literal widens to int, so the first chunk is 44 characters long; later lengths
        // come from the source itself.
        int chunk = ',';
        final String[] result = new String[3];
        int resultsIterator = 0;
        String str = "";
        while (true) {
            i++;
            final char[] charArray = str.substring(i, i + chunk)
                    .toCharArray();
            int j = 0;
            // each character is XOR-ed with a position-dependent mask
            do {
                final char c = charArray[j];
                final char result2;
                switch (j % 7) {
                    case 0:
                        result2 = (char) 54;
                        break;
                    case 1:
                        result2 = (char) 114;
                        break;
                    case 2:
                        result2 = (char) 34;
                        break;
                    case 3:
                        result2 = (char) 88;
                        break;
                    case 4:
                        result2 = (char) 45;
                        break;
                    case 5:
                        result2 = (char) 19;
                        break;
                    default:
                        result2 = (char) 65;
                        break;
                }
                charArray[j] = (char) (c ^ (32 ^ result2));
                j++;
            } while (j < charArray.length);
            result[resultsIterator++] = new String(charArray).intern();

            if ((i += chunk) >= length) {
                break;
            }
            chunk = str.charAt(i);
        }
        STRINGS = result;
        // TAG_NAME is set only after STRINGS exists, since it aliases the third entry.
        TAG_NAME = STRINGS[2];
    }

    public TextPayload() {}

    public TextPayload(String content) {
        // The text goes straight into the inherited prefix, which buildPayload then encodes.
        this.prefix = content;
    }

    public byte[] buildPayload(final String prefix, final String encoding) {
        return this.encodeSegment(STRINGS[2], prefix, encoding);
    }

    public static TextPayload fromNode(Node node) throws XmlException {
        // The flags only decide whether child text is copied: when they are non-null, the prefix
        // is set to empty even if text exists.
        final int[] flowFlags = ControlFlags.get();
        if (node.getLocalName().equals(STRINGS[1])) {
            final TextPayload payload = new TextPayload();
            payload.setNode(node);
            // Only the first child is read, so a node with several children keeps just that first
            // value; a node with no children yields an empty prefix.
            final Node textNode = node.getChildNodes().item(0);
            if (flowFlags == null && textNode != null) {
                payload.setPrefix(XmlSerializer.passThrough(textNode.getNodeValue()));
                return payload;
            }
            payload.setPrefix("");
            return payload;
        }
        // A node with any other local name is rejected with the table's first entry as the
        // message.
        throw new XmlException(STRINGS[0]);
    }
}
