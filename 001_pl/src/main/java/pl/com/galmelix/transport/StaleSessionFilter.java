/*
 * Picks out expired session directories for TransportCache's cleanup, which passes it to
 * listFiles; accept tests each entry against a name prefix, the current session directory and a
 * cutoff date fixed at construction, and the prefix is unmasked once at class load.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

class StaleSessionFilter implements FileFilter {
    private static final String prefix = decode("");

    private final Date cutoff;


    StaleSessionFilter(Date cutoff) {
        this.cutoff = cutoff;
    }

    // the prefix is stored masked
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 23;
                    break;
                case 3:
                    mask = 32;
                    break;
                case 4:
                    mask = 21;
                    break;
                case 5:
                    mask = 23;
                    break;
                default:
                    mask = 80;
                    break;
            }
            // Each char is XORed with 32 ^ mask, the mask cycling by index mod 7; index 9 takes
            // case 2, mask 23, so the char is XORed with 55.
            chars[i] = (char) (chars[i] ^ (32 ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    public boolean accept(File file) {
        boolean online = DataReader.isOnline();
        Date fileDate = new Date(file.lastModified());
        // Being a directory is the base test; when DataReader reports offline, every directory is
        // accepted and the other checks are skipped.
        boolean accepted = file.isDirectory();
        if (online) {
            accepted = accepted
                    && file.getName().startsWith(prefix)
                    && !file.getName().equalsIgnoreCase(TransportCache.getSessionDir().getName())
                    && fileDate.before(cutoff);
        }
        return accepted;
    }
}
