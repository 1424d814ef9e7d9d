/*
 * DateFormats holds constants built once when the class loads. A shared date formatter and a
 * suffix come from a decoded two-entry string table, and a header comes from the application
 * version. The suffix appends SdkSettings' application name, so loading this class also
 * initializes SdkSettings.
 */
package pl.com.galmelix.crypto.common.utils.engine;

import java.text.SimpleDateFormat;

import pl.com.galmelix.properties.internal.SdkSettings;

public class DateFormats {
    /**
     * A single SimpleDateFormat is shared by all callers; because it keeps mutable parsing state,
     * concurrent callers must coordinate their use.
     */
    public static final SimpleDateFormat dateFormat;
    public static final String suffix;
    public static final int bufferSize = 32768;
    public static final String header;

    /**
     * The constructor is private, so the class serves only through its static fields.
     */
    private DateFormats() {
    }

    static {
        // Decodes the obfuscated string table.
        String[] dateFormatStrings = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Same chunk layout as the other table: a fixed first length, then a length character
        // after each chunk.
        int chunkLength = 21;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                // The key cycles over seven values by position within the chunk and is XORed with
                // a fixed constant.
                chars[index] = (char) (chars[index] ^ (5 ^ mask));
                index++;
            } while (index < chars.length);
            dateFormatStrings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= dataLength) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        dateFormat = new SimpleDateFormat(dateFormatStrings[0]);
        suffix = dateFormatStrings[1] + SdkSettings.getApplicationName();
        header = SdkSettings.getApplicationVersion();
    }
}
