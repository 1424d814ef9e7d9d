/*
 * Filter used by FileCache.purgeExpired to choose stale session directories: they must be
 * directories, have names starting with the decoded prefix, not match the current session
 * directory's name and be last modified before the cutoff. When DataReader's state is non-null,
 * only the directory test applies.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

import pl.com.galmelix.xml.AbstractXmlNode;

final class OldFileFilter implements FileFilter {

    /**
     * The cutoff is fixed at construction, so every file tested by one filter uses the same limit.
     */
    final Date cutoff;

    private static final String prefix;

    // Decodes the session directory prefix
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 11;
                    break;
                case 4:
                    key = 30;
                    break;
                case 5:
                    key = 27;
                    break;
                default:
                    key = 77;
                    break;
            }
            // Each character is XORed with 86 combined with a key that cycles through seven values
            // by position.
            chars[i] = (char) (chars[i] ^ (86 ^ key));
            i++;
        } while (i < chars.length);
        prefix = new String(chars).intern();
    }

    OldFileFilter(Date t) {
        cutoff = t;
    }

    @Override
    public boolean accept(File f) {
        AbstractXmlNode[] state = DataReader.getState();
        Date lastModified = new Date(f.lastModified());
        // This starts as the directory test, which is the whole answer when state is non-null.
        boolean result = f.isDirectory();
        if (state == null) {
            if (!result) {
                return false;
            }
            result = f.getName().startsWith(prefix);
            if (!result) {
                return false;
            }
            // The name comparison ignores case, and a match is rejected, so the live session
            // directory is never purged while state is null.
            result = f.getName().equalsIgnoreCase(FileCache.getSessionDir().getName());
            if (result) {
                return false;
            }
            // Passing every earlier check, the directory is accepted only if it was last modified
            // before the cutoff.
            result = lastModified.before(cutoff);
        }
        return result;
    }

}
