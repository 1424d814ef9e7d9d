/*
 * Maps one DOM element to a key-name holder and writes it back out. fromNode checks the element's
 * local name against the first table string, keeps the node, and reads its first child's text as
 * the key name. encode hands the third table string, also published as label, to the inherited
 * buildSignature.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class CodeElement extends BaseXmlProcessor {
    public static final String label;
    private static final String[] strings;

    /**
     * The tag passed to buildSignature is the same string exposed as label, so the output tag and
     * label stay in step.
     */
    public byte[] encode(final String uri, final String prefix) {
        return buildSignature(CodeElement.strings[2], uri, prefix);
    }

    public static CodeElement fromNode(Node item) throws XmlException {
        final String[] defaults = Defaults.getFlags();
        if (item.getLocalName().equals(CodeElement.strings[0])) {
            final CodeElement codeElement = new CodeElement();
            codeElement.setNode(item);
            item = item.getChildNodes().item(0);
            // The key name comes from the first child only when Defaults.getFlags() returns null
            // and a first child exists; otherwise it is set to an empty string, so a returned
            // element never has it unset.
            if (defaults == null && item != null) {
                codeElement.setKeyName(XmlSerializer.passThrough(item.getNodeValue()));
                return codeElement;
            }
            codeElement.setKeyName("");
            return codeElement;
        }
        throw new XmlException(CodeElement.strings[1]);
    }

    static {
        // Decodes the string table
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 20;
        int index = -1;
        while (true) {
            index++;
            // Each pass copies chunkLength chars starting at index; the char right after the chunk
            // holds the next chunk's length, and the increment at the loop top steps past it.
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                // Each char is XORed with 42 XOR a mask picked by pos % 7, e.g. pos 0 uses 42 ^ 1
                // = 43 and pos 8 reuses mask 122.
                chars[pos] = (char) (chars[pos] ^ (42 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
            } else {
                break;
            }
        }
        strings = decoded;
        label = CodeElement.strings[2];
    }
}
