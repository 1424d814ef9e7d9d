/*
 * Resolves message text from a resource bundle named after this class, falling back to an entry of
 * a static string table, and maps element names to small integer codes by comparing them with
 * entries of that table. The static block builds the table once during class initialization and
 * also stores a bundle name. codeOf reads that stored name to choose between its two comparison
 * modes.
 */
package pl.com.galmelix.crypto.library.message;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManagerLib {
    /**
     * Holds eleven entries filled by the static block; getMessage and codeOf read them by fixed
     * index.
     */
    private static final String[] keys;
    private static String bundleName;

    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Only the first segment has a fixed length; each later length is read from the character
        // that follows the previous segment.
        int segmentLength = 14;
        setBundleName("");
        int key = 113;
        boolean secondPart = false;
        // Starting at -1 makes the increment below yield 0 for the first segment and step past
        // each length character after that.
        int index = -1;
        // decode the two packed string tables, segment by segment
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // Each character is XORed with key ^ mask, where the mask cycles through seven
                // values by position, restarting at 0 in each segment.
                switch (pos % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += segmentLength) < packedLength) {
                segmentLength = packed.charAt(index);
                continue;
            }
            // When the first table runs out, the loop restarts on the second with a new key and a
            // first length of 15, then stops after it.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = 15;
            index = -1;
            key = 99;
            secondPart = true;
        }
        keys = decoded;
    }

    public static String getMessage(String key) {
        try {
            // The bundle is looked up by the fully qualified class name, not by the stored bundle
            // name, and a missing bundle or key returns keys[1].
            return ResourceBundle.getBundle(MessageManagerLib.class.getName()).getString(key);
        } catch (MissingResourceException e) {
            return keys[1];
        }
    }

    public static int codeOf(String enumElement) {
        String bundleName = getBundleName();

        // without a value set only the first key is compared
        if (bundleName == null) {
            return enumElement.equals(keys[3]) ? 1 : 0;
        }

        // Several names share a code: keys 3, 6 and 7 give 0; keys 9, 8 and 4 give 1; keys 5 and 0
        // give 2.
        if (enumElement.equals(keys[3])) {
            return 0;
        } else if (enumElement.equals(keys[9])) {
            return 1;
        } else if (enumElement.equals(keys[6])) {
            return 0;
        } else if (enumElement.equals(keys[8])) {
            return 1;
        } else if (enumElement.equals(keys[5])) {
            return 2;
        } else if (enumElement.equals(keys[10])) {
            return 3;
        } else if (enumElement.equals(keys[2])) {
            return 4;
        } else if (enumElement.equals(keys[0])) {
            return 2;
        } else if (enumElement.equals(keys[7])) {
            return 0;
        } else if (enumElement.equals(keys[4])) {
            return 1;
        }

        // Any name not in the table gives -1, but only when a bundle name is set.
        return -1;
    }

    /**
     * The static block calls this during class initialization, so the name stays non-null unless
     * null is passed later.
     */
    public static void setBundleName(String bundleName) {
        MessageManagerLib.bundleName = bundleName;
    }

    public static String getBundleName() {
        return bundleName;
    }
}
