/*
 * Rewrites files under a directory in place, replacing every regex match of one embedded pattern
 * with an embedded replacement in files of one embedded name. Four strings are unscrambled into
 * constants at class load. rewriteFilesIn checks EngineException's helpers array: when it is
 * non-null the method recurses into subdirectories and rewrites only files whose name equals
 * constants[1]. main prints a conversion of constants[0].
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import pl.com.galmelix.xml.XmlNodeBase;

public class FileRewriter {

    private static final String constants[];
    static {
        String decoded[] = new String[4];
        // unpack writes from the given index and returns the next free one, so the second call
        // continues where the first stopped; the two calls must fill all four slots.
        int count = unpack("", 12, 54, decoded, 0);
        unpack("", 10, 75, decoded, count);
        constants = decoded;
    }

    // Splits a packed literal into segments, each preceded by its length char, and decodes them.
    private static int unpack(String packed, int firstLength, int key, String target[], int count) {
        int length = packed.length();
        int segmentLength = firstLength;
        int position = -1;
        while (true) {
            // Each segment after the first is preceded by one char holding its length. With
            // firstLength 12, the first segment is [0,12), the char at 12 gives the next length n,
            // and that segment is [13,13+n).
            position++;
            target[count++] = us(packed.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position >= length)
                return count;
            segmentLength = packed.charAt(position);
        }
    }

    // Reverses the XOR scrambling of an embedded string.
    private static String us(String u, int key) {
        final int[] table = {3, 80, 68, 116, 8, 46, 109};
        char[] chars = u.toCharArray();
        int index = 0;
        do {
            // XOR is its own inverse, so the same key and table turn the stored text back into the
            // original. The seven-entry table repeats every seven chars.
            chars[index] ^= key ^ table[index % 7];
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public static void rewriteFilesIn(String path) throws Exception {
        XmlNodeBase helpers[] = EngineException.getHelpers();
        // path must name a listable directory, since listFiles yields null otherwise and the loop
        // would fail on files.length.
        File files[] = new File(path).listFiles();
        for (int i = 0; i < files.length; i++) {
            boolean rewrite = files[i].isDirectory();
            if (helpers != null) {
                if (rewrite) {
                    rewriteFilesIn(files[i].getAbsolutePath());
                    continue;
                }
                rewrite = files[i].getName().equals(constants[1]);
            }
            if (rewrite) {
                String data = null;
                try (FileInputStream fis = new FileInputStream(files[i].getAbsolutePath())){
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    // Decoding here and getBytes below both use the platform default charset, so
                    // bytes outside the text survive only if that charset maps them one to one.
                    data = new String(buffer);
                    // replaceAll treats constants[2] as a regex and constants[3] as a replacement
                    // in which $ and backslash are special.
                    data = data.replaceAll(constants[2], constants[3]);
                }
                // The output stream is opened only after the input is closed, because opening it
                // truncates the file.
                try (FileOutputStream fos = new FileOutputStream(files[i].getAbsolutePath())){
                    fos.write(data.getBytes());
                }
            }
            // without helpers only the first entry is handled
            if (helpers == null)
                return;
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println(ByteUtils.convert(constants[0]));
    }


}
