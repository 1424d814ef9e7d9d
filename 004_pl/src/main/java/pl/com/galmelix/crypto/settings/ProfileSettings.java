/*
 * Keeps one nested CryptoSettings value for a profile. parse builds an instance from the matching
 * child element of a DOM node. encode writes that value through an XmlWriter created with a
 * password, so the value must be set first. Tag names come from the static string table.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProfileSettings {
    public static final String ROOT_TAG;
    /**
     * Stays null until the setter or parse sets it; encode dereferences it unchecked, so a null
     * here makes encode throw NullPointerException.
     */
    private CryptoSettings digestSettings = null;

    public CryptoSettings getDigestSettings() {
        return digestSettings;
    }

    public void setDigestSettings(CryptoSettings digestSettings) {
        this.digestSettings = digestSettings;
    }


    private static final String[] strings;

    public byte[] encode(String password) throws Exception {
        XmlWriter out = new XmlWriter("", password);

        out.writePrefixed(strings[1], true);
        // The digest settings are encrypted with the same password the writer was built with, and
        // the bytes are inserted unescaped.
        out.writeRawBytes(digestSettings.encrypt("", password));
        out.writeOpenTag(ROOT_TAG);
        return out.getOutput();
    }

    public static ProfileSettings parse(Node node) throws XmlException {
        ProfileSettings settings = new ProfileSettings();

        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            // Children without a local name, such as text between elements, are skipped so the
            // equals call below never sees null.
            if (nl.item(i).getLocalName() == null) {
                continue;
            }
            // Only children named by strings[2] count; if several appear, the last one replaces
            // earlier ones.
            if (nl.item(i).getLocalName().equals(strings[2])) {
                settings.setDigestSettings(CryptoSettings.parse(nl.item(i)));

            }
        }
        return settings;
    }

    // decodes the string table
    static {
        String[] tmp = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk is seven chars; after each chunk the char at the next position gives the
        // following chunk's length, and pos++ at the loop top steps over it.
        int chunkLength = 7;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 53;
                        break;
                    case 3:
                        key = 58;
                        break;
                    case 4:
                        key = 61;
                        break;
                    case 5:
                        key = 111;
                        break;
                    default:
                        key = 24;
                        break;
                }
                // The key cycles every seven positions, so position 0 uses 21^13 = 24 and position
                // 1 uses 21^52 = 33.
                chars[k] = (char) (chars[k] ^ (21 ^ key));
                k++;
            } while (k < chars.length);
            tmp[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else {
                break;
            }
        }
        strings = tmp;
        ROOT_TAG = tmp[0];
    }
}
