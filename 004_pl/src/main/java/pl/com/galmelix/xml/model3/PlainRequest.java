/*
 * Models a request element that is read from a DOM node and turned back into bytes. The static
 * initializer decodes a small table of names into strings, and keyName publishes one of them.
 * parse records the node and index, then attaches each child whose local name matches a table
 * entry as either a DigestMethod or an XmlTextElement child. sign hands one decoded name to the
 * inherited buildPayload. Both parse paths depend on whether BaseElement.getStringCache() returns
 * null.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Flags;
import pl.com.galmelix.xml.document.XmlTextElement;

public class PlainRequest extends Flags {

    static public final String keyName;

    @Override
    public byte[] sign(String salt, String method, String nonce) {
        return buildPayload(salt, strings[0], method, nonce);
    }

    public static PlainRequest parse(Node node, int index) throws XmlException {
        PlainRequest result = new PlainRequest();
        // When the cache is null, the loop handles only the first child and then breaks. When it
        // is non-null, the loop skips children with no local name, such as text nodes, and scans
        // every child.
        String[] cache = BaseElement.getStringCache();
        result.setNode(node);
        result.setIndex(index);
        NodeList elements = node.getChildNodes();
        for (int i = 0;  i < elements.getLength(); i++) {
            String localName = elements.item(i).getLocalName();
            if (cache != null && localName == null) {
                continue;
            }
            boolean matches = localName.equals(strings[3]);
            if (cache != null) {
                if (matches) {
                    Node item = elements.item(i);
                    DigestMethod digestMethod = DigestMethod.parse(item);
                    result.setChildren(digestMethod);
                }
                // The flag is overwritten here, so a child that matched strings[3] becomes a text
                // element only if its name also equals strings[1].
                matches = elements.item(i).getLocalName().equals(strings[1]);
            }

            if (matches) {
                XmlTextElement element = XmlTextElement.parse(elements.item(i));
                result.setChildren(element);
            }
            if (cache == null) {
                break;
            }
        }

        return result;
    }

    private static String[] $initstrings () {
        String[] buffer = new String[4];
        // Both calls start with a chunk length of 17. The second call writes from the count
        // returned by the first, so the two key groups fill the four slots back to back.
        int count = decodeAll("", '\u0011', 75, buffer, 0);
        decodeAll("", '\u0011', 107, buffer, count);
        return buffer;
    }

    // The data holds masked chunks; after each chunk one character gives the length of the next one.
    private static int decodeAll(String data, int chunkLength, int key, String[] buffer, int count) {
        // Starting at -1 lets the loop's increment skip each length character. With lengths 3 then
        // 2, the first chunk is 0..3, the character at 3 gives the next length, and the second
        // chunk is 4..6.
        int position = -1;
        while (true) {
            position++;
            buffer[count++] = decode(data.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(position);
        }
    }

    private static String decode(String chunk, int key) {
        // Each character is XORed with key ^ mask, where the mask cycles through seven values.
        // With key 75 and i = 8, i % 7 = 1, the mask is 86, and the character is XORed with 29.
        // The do-while touches index 0 before testing the length, so the chunk must not be empty.
        char[] cb = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 117;
                    break;
                default:
                    mask = 83;
                    break;
            }
            cb[i] = (char) (cb[i] ^ (key ^ mask));
            i++;
        } while (i < cb.length);
        return new String(cb).intern();
    }

    /**
     * The static block runs at class initialization, before any static method or keyName is used,
     * so strings is filled before parse or sign read it.
     */
    static private final String[] strings;
    static {
        strings = $initstrings();
        keyName = strings[2];
    }

}
