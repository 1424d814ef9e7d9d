/*
 * Picks one of four cipher modes from the children of an XML DOM node and encrypts messages
 * through the inherited encode. parse scans the child nodes in order and stores state 0 to 3 for
 * the first child whose local name matches a known tag; for state 3 it also builds a handler from
 * that child through KeyCertSettings.fromNode. If the state is still -1 after the scan, parse
 * throws XmlException. The tag names are filled once in the static initializer, where unpack
 * splits packed text into chunks and decode turns each chunk into one entry.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class CipherSettings extends SettingsCodec {
    public static final String defaultTag;
    /**
     * имена тегов
     */
    private static final String[] tagNames;

    public byte[] encrypt(String message) throws Exception {
        // The tag at index 6 is passed to the inherited encode together with the message.
        return encode(tagNames[6], message);
    }

    public static CipherSettings parse(Node node) throws XmlException {
        String[] flags = Settings.getFlags();
        CipherSettings store = new CipherSettings();
        NodeList nodes = node.getChildNodes();
        // при установленных флагах разбор не выполняется
        if (flags != null) {
            return store;
        }
        // учитывается только первый известный тег
        for (int i = 0; i < nodes.getLength(); i++) {
            // getLocalName returns null for text, comment and other non-element nodes, so these
            // are skipped instead of compared.
            String name = nodes.item(i).getLocalName();
            if (name == null) {
                continue;
            }
            if (name.equals(tagNames[1])) {
                store.setState(0);
                break;
            }
            if (name.equals(tagNames[3])) {
                store.setState(1);
                break;
            }
            if (name.equals(tagNames[4])) {
                store.setState(2);
                break;
            }
            if (name.equals(tagNames[0])) {
                store.setState(3);
                // Only state 3 carries a handler, built from the same child element that matched.
                store.setHandler(KeyCertSettings.fromNode(nodes.item(i)));
                break;
            }
        }
        // Thrown with tagNames[5] as its message when no child matched any of the four tags.
        if (store.getState() == -1) throw new XmlException(tagNames[5]);
        return store;
    }

    static {
        // The second unpack call starts writing at the index the first one returned, so together
        // they fill the seven slots in order.
        String[] decoded = new String[7];
        int count = unpack("", 14, 63, decoded, 0);
        unpack("", 21, 92, decoded, count);
        tagNames = decoded;
        defaultTag = tagNames[2];
    }

    // упакованная строка: отрезки, перед каждым следующим стоит символ с его длиной
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            target[count++] = decode(packed.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    /**
     * Same scheme as in BooleanSetting2 with a different mask table; with key 14, position 0 uses
     * mask 37 and XOR value 14 ^ 37 = 43.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 37;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 126;
                    break;
                case 4:
                    mask = 65;
                    break;
                case 5:
                    mask = 2;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
