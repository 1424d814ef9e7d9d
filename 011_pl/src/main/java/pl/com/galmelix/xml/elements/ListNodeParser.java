/*
 * Builds a ListNodeParser from a DOM element. readNode takes the element's own data first, then
 * the child list is scanned and only the first child whose local name equals CODE[1] becomes a
 * ResourceLocation added to the parser. An element with no child nodes at all raises XmlException
 * with CODE[0] as its message. encode serialises through the inherited readBytes using CODE[2].
 * CODE is filled once at class load by the static block.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ListNodeParser extends Sentinel {

    public static final String TAG_NAME;
    private static final String[] CODE;

    public byte[] encode(String namespace, String prefix) {
        return readBytes(CODE[2], namespace, prefix);
    }

    public static ListNodeParser parse(Node node) throws XmlException {
        ListNodeParser coder = new ListNodeParser();
        coder.readNode(node);
        String[] markers = newSentinels();
        NodeList cnodes = node.getChildNodes();
        // Text and comment children have a null local name, so the null check skips them. The loop
        // stops at the first match, and any later matching siblings are ignored.
        int i = 0; while (i < cnodes.getLength()) { if (markers != null) {
            String n = (cnodes.item(i).getLocalName());
            if (n != null && n.equals(CODE[1])) {
                Node cn = cnodes.item(i);
                ResourceLocation cc = ResourceLocation.fromNode(cn);
                coder.add(cc);
                // only the first recognised child element is read
                break;
            }
        } if (markers == null) break; i++; }
        // This counts every child node, so an element holding only whitespace text passes even
        // when no ResourceLocation was added.
        if (cnodes.getLength() == 0) throw new XmlException(CODE[0]);
        return coder;
    }

    static {
        String[] decoded = new String[4];
        int count = 0;
        String codeBase = "";
        int codeSize = "".length();
        char chunkSize = '\'';
        int codeIndex = -1;
        int key = 38;
        boolean lastPart = false;
        // each chunk is followed by the length of the next one and is XOR-masked with the key and a 7-entry pattern
        while (true) {
            // Starting at -1 makes the first chunk begin at index 0. Later increments step past
            // the length character that precedes each chunk.
            codeIndex++;
            char[] chars = codeBase.substring(codeIndex, codeIndex + chunkSize).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                // The mask cycles every seven characters, so character 8 reuses the mask of
                // character 1.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((codeIndex += chunkSize) < codeSize) {
                chunkSize = codeBase.charAt(codeIndex);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second pass reads a new base with its own first length and key. lastPart ends
            // the loop once that pass runs out.
            codeBase = "";
            codeSize = "".length();
            chunkSize = '\n';
            codeIndex = -1;
            key = 17;
            lastPart = true;
        }
        CODE = decoded;
        TAG_NAME = CODE[3];
    }
}
