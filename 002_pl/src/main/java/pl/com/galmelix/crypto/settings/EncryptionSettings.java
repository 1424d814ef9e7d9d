/*
 * Stores a list of key settings, the selected key and an integer state, and writes them to XML
 * bytes with XmlWriter. encrypt writes the tag name and a blank line. The state then picks either
 * a pair of names from an eight-entry table or the selected key's own encoding, and the tag name
 * is written again. The table is built once at class load from two packed blocks. setSelectedKey
 * forces the state to STATE_D, so a later setState call overrides the key choice.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.XmlWriter;

public abstract class EncryptionSettings {

    /**
     * encrypt has a branch for STATE_A, B, C, D and E. STATE_F and the initial -1 add nothing
     * between the two tag-name writes.
     */
    public static final int STATE_A = 0;
    public static final int STATE_B = 1;
    public static final int STATE_C = 2;
    public static final int STATE_D = 3;
    public static final int STATE_E = 4;
    public static final int STATE_F = 5;

    private static final String[] LOOKUP_NAMES;
    static {
        String[] names = new String[8];
        // The first block fills the table from index 0. Its returned count is where the second
        // block starts.
        int count = unpack("", 23, 46, names, 0);
        unpack("", 14, 58, names, count);
        LOOKUP_NAMES = names;
    }

    private KeyCertSettings selectedKey = null;
    private List<KeyCertSettings> keys = new ArrayList<KeyCertSettings>();
    /**
     * Starts at -1, which matches no STATE constant until setState or setSelectedKey is called.
     */
    private int state = -1;

    // Splits a packed block of length-prefixed scrambled strings into the target array
    private static int unpack(String packed, int firstLength, int seed, String[] target, int count) {
        int length = packed.length();
        int partLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            target[count++] = decode(packed.substring(pos, pos + partLength), seed);
            pos += partLength;
            if (pos >= length) {
                return count;
            }
            partLength = packed.charAt(pos);
        }
    }

    private static String decode(String encoded, int seed) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 109;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 19;
                    break;
                default:
                    mask = 126;
                    break;
            }
            // Same seven-mask cycle, mixed with the block's seed. With seed 46 at index 0 the XOR
            // value is 46 ^ 64 = 110.
            chars[i] = (char) (chars[i] ^ (seed ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public List<KeyCertSettings> getKeys() {
        return keys;
    }

    public void setKeys(List<KeyCertSettings> keys) {
        this.keys = keys;
    }

    public void setSelectedKey(KeyCertSettings selectedKey) {
        this.selectedKey = selectedKey;
        // Selecting a key also switches encrypt to the branch that writes this key's encoding.
        state = STATE_D;
    }

    public KeyCertSettings getSelectedKey() {
        return selectedKey;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public byte[] encrypt(String tagName, String uri) throws Exception {
        XmlWriter writer = new XmlWriter("", uri);
        writer.writeIndented(tagName);
        writer.writeBlankLine(true);

        if (getState() == STATE_A) {
            writer.writePrefixed(LOOKUP_NAMES[7], false);
            writer.writeOpenTag(LOOKUP_NAMES[6]);

        } else if (getState() == STATE_B) {
            writer.writePrefixed(LOOKUP_NAMES[5], false);
            writer.writeOpenTag(LOOKUP_NAMES[0]);

        } else if (getState() == STATE_C) {
            writer.writePrefixed(LOOKUP_NAMES[1], false);
            writer.writeOpenTag(LOOKUP_NAMES[2]);

        } else if (getState() == STATE_E) {
            writer.writePrefixed(LOOKUP_NAMES[3], false);
            writer.writeOpenTag(LOOKUP_NAMES[4]);

        } else if (getState() == STATE_D) {
            KeyCertSettings key = selectedKey;
            // Writes the key's encode(uri) bytes raw instead of a name pair, using the same uri
            // given to the writer.
            writer.writeRawBytes(key.encode(uri));
        }

        // The tag name is written again after the state-specific output, and the writer's bytes
        // are returned.
        writer.writeOpenTag(tagName);
        return writer.getOutput();
    }

}
