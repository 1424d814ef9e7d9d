/*
 * Holds application-wide constants built once when the class loads: a date format, an application
 * label, a version string and a fixed buffer size. The static block unpacks a table into two
 * strings. The first becomes the SimpleDateFormat pattern, and the second is joined in front of
 * the application name from SdkSettings. The version comes directly from SdkSettings.
 */
package pl.com.galmelix.crypto.common.utils.document;

import java.text.SimpleDateFormat;

import pl.com.galmelix.properties.internal.SdkSettings;

public class AppInfo {
    public static final String applicationLabel;
    public static final String applicationVersion;
    /**
     * SimpleDateFormat is not thread-safe, so threads sharing this single instance must
     * synchronize around it.
     */
    public static final SimpleDateFormat dateFormat;

    public static final int BUFFER_SIZE = 32768;

    static {
        // decodes the string table: each chunk is prefixed by its length, every character is XOR-ed with a key and a salt
        String[] list = new String[2];
        int index = 0;
        String string = "";
        int totalLength = "".length();
        // Length of the first chunk; each later length is read from the character that follows the
        // previous chunk.
        char chunkLength = '\u0015';
        int n = -1;
        while (true) {
            // Because ++n runs before n + chunkLength is evaluated, the chunk starts just after
            // the length character; on the first pass n goes from -1 to 0, giving substring(0,
            // 21).
            char[] charArray = string.substring(++n, n + chunkLength).toCharArray();
            int pos = 0;
            do {
                int salt;
                switch (pos % 7) {
                    case 0:
                        salt = 13;
                        break;
                    case 1:
                        salt = 46;
                        break;
                    case 2:
                        salt = 51;
                        break;
                    case 3:
                        salt = 80;
                        break;
                    case 4:
                        salt = 102;
                        break;
                    case 5:
                        salt = 73;
                        break;
                    default:
                        salt = 44;
                        break;
                }
                // The mask is the key 31 XOR-ed with a salt picked by position modulo 7, so salts
                // repeat every seven characters, and applying the same mask again restores the
                // input.
                charArray[pos] = (char) (charArray[pos] ^ (31 ^ salt));
                pos++;
            } while (pos < charArray.length);
            list[index++] = new String(charArray).intern();
            // n now points at the character after the chunk, which holds the next chunk's length
            // if the table continues.
            n += chunkLength;
            if (n < totalLength) {
                chunkLength = string.charAt(n);
            } else {
                break;
            }
        }
        dateFormat = new SimpleDateFormat(list[0]);
        applicationLabel = list[1] + SdkSettings.getApplicationName();
        applicationVersion = SdkSettings.getApplicationVersion();
    }

    /**
     * Not instantiable; every member is static.
     */
    private AppInfo() {
    }
}
