/*
 * Maps a URI to a display label by looking up a name taken from its path in a resource bundle, and
 * builds a fallback label when the bundle has no entry. The bundle and three strings are set once
 * in the static initializer and shared by all calls, so a missing bundle makes class loading fail
 * rather than a later call.
 */
package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UriResourceLabels {
    private static ResourceBundle bundle;
    private static final String[] strings;

    static {
        // Each chunk is prefixed by its length and XOR-decoded with a fixed key
        // combined with a cycle of seven values.
        String[] decoded = new String[3];
        // count indexes the next free slot of the three-entry array.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 3;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                // The key 80 is fixed here, unlike in a two-block table; only the per-position
                // mask varies.
                chars[k] = (char) (chars[k] ^ (80 ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            // While data remains, the char at pos gives the next chunk's length.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
        // The bundle's base name is the third decoded string.
        bundle = ResourceBundle.getBundle(strings[2]);
    }


    public static String labelFromUri(URI uri) {
        String x;
        {
            String path = uri.getPath();
            x = path.substring(path.lastIndexOf("") + 1, path.length());
        }

        try {
            // An empty path is replaced by the default name strings[0] before the lookup.
            if (uri.getPath().equalsIgnoreCase("")) {
                x = strings[0];
            }
            // The key is lowercased, so the lookup ignores the case of the path.
            String l = bundle.getString(x.toLowerCase());
            return l;
        } catch (MissingResourceException e) {
            // Fallback label: strings[1] followed by the uppercased name, so a missing name "abc"
            // yields that prefix plus "ABC".
            return strings[1] + x.toUpperCase() + "";
        }
    }
}
