/*
 * Walks a directory tree depth first and, for each file whose name equals table entry 0, reads the
 * whole content. It replaces regex matches of entry 1 with entry 2 and writes the result back over
 * the same file. main only prints table entry 3 after passing it through ByteUtils.normalize. The
 * four-entry table is decoded once by the static initializer.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRewriter {

    // Walks the directory tree and rewrites the content of every matching file in place.
    public static void rewriteDirectory(final String filePath) throws Exception {
        final File file = new File(filePath);
        // When this array is null, directories are not recursed into, the name test is skipped,
        // and the loop returns after its first entry.
        final int[] flags = CryptoException.getCache();
        // The path must name an existing, readable directory; otherwise listFiles returns null and
        // files.length throws NullPointerException.
        final File[] files = file.listFiles();
        for (int i = 0; i <= files.length - 1; i++) {
            boolean matches = files[i].isDirectory();
            if (flags != null) {
                if (matches) {
                    rewriteDirectory(files[i].getAbsolutePath());
                    continue;
                }
                matches = files[i].getName().equals(strings[0]);
            }
            if (matches) {
                byte[] data;
                try (InputStream is = new FileInputStream(files[i].getAbsolutePath())) {
                    // The buffer is sized from available() and filled by a single read call; the
                    // input stream closes before the same file is opened for writing.
                    data = new byte[is.available()];
                    is.read(data);
                }
                // Bytes are decoded here and encoded again on write using the platform default
                // charset.
                final String content = new String(data);
                // replaceAll treats entry 1 as a regular expression and entry 2 as a replacement
                // string, in which $ and backslash have special meaning.
                final String rewritten = content.replaceAll(strings[1], strings[2]);

                // Opening the output stream truncates the file first, so an exception thrown while
                // writing leaves it shortened.
                try (OutputStream os = new FileOutputStream(
                        files[i].getAbsolutePath()
                        )) {

                    os.write(rewritten.getBytes());
                }
            }
            if (flags == null) {
                return;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        final String string = strings[3];
        final String parsedDirectory = ByteUtils.normalize(string);
        System.out.println(parsedDirectory);
    }

    private static final String[] strings;

    // Decodes the packed string table used by this class.
    static {
        // Four slots: the first segment uses key base 77 with a first chunk length of 4, and the
        // second uses base 102 with a first length of 7.
        final String[] result = new String[4];
        int count = 0;
        String string = "";
        int length = string.length();
        char xor = 4;
        int state = -1;
        int n = 77;
        boolean secondPart = false;
        while (true) {
            state++;
            final char[] chars = string.substring(state, state + xor).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                // With n = 77, position 0 uses the key 77 ^ 90 = 23; each later position uses the
                // mask for its index mod 7.
                chars[i] = (char) (chars[i] ^ (n ^ mask));
                i++;
            } while (i < chars.length);
            result[count++] = new String(chars).intern();
            if ((state += xor) < length) {
                xor = string.charAt(state);
                continue;
            }
            if (secondPart) {
                break;
            }
            string = "";
            length = string.length();
            xor = 7;
            state = -1;
            n = 102;
            secondPart = true;
        }
        strings = result;
    }
}
