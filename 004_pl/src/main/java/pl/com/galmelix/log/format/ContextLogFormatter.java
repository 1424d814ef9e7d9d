/*
 * Formats java.util.logging records into one text line built from fixed context pairs, the local
 * host address, the record's first parameter, its message with a config-derived prefix cut off,
 * and a timestamp. The constructor looks up the host address and flattens the context map into
 * mapText once, and format reuses both for each record. Labels and the date pattern come from the
 * STRINGS table, which is filled when the class loads. Whether format builds the full line depends
 * on EncodedLogFormatter's shared static mode, because getModeCode is nonzero only while that mode
 * is 0.
 */
package pl.com.galmelix.log.format;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class ContextLogFormatter extends SimpleFormatter {

    /**
     * Flattened context map, prepended to every formatted record; it stays empty when the
     * constructor gets a null map.
     */
    String mapText = "";
    /**
     * Stays null if the local host lookup throws, which makes format leave out the host field.
     */
    String hostAddress = null;
    private LogConfig config;
    private static final String[] STRINGS;

    // Decodes the obfuscated string table from two sources of length-prefixed segments.
    static {
        String[] strings = new String[6];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        // Each char at position j is XORed with salt XOR a key picked by j mod 7, so the key cycle
        // repeats every seven chars; for example, with salt 30, position 0 uses 30 XOR 3 = 29.
        int segmentLength = 7;
        int salt = 30;
        boolean lastSource = false;
        int pos = -1;
        while (true) {
            // Steps past the length char read at the end of the previous pass, so the first
            // segment starts at index 0 and each later one starts right after its length char.
            pos++;
            char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 3;
                        break;
                    case 1:
                        key = 127;
                        break;
                    case 2:
                        key = 25;
                        break;
                    case 3:
                        key = 112;
                        break;
                    case 4:
                        key = 74;
                        break;
                    case 5:
                        key = 115;
                        break;
                    default:
                        key = 55;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (salt ^ key));
            }
            strings[count++] = new String(chars).intern();
            pos += segmentLength;
            // The char right after a segment gives the next segment's length; when the first
            // source runs out, the loop switches once to the second source with salt 22 and stops
            // at that source's end.
            if (pos < sourceLength) {
                segmentLength = source.charAt(pos);
            } else if (!lastSource) {
                source = "";
                sourceLength = source.length();
                segmentLength = 2;
                pos = -1;
                salt = 22;
                lastSource = true;
            } else {
                break;
            }
        }
        STRINGS = strings;
    }

    public ContextLogFormatter(LogConfig config, Map<String, String> map) {
        super();
        // Read once here, so a nonzero shared mode makes the loop below keep only the first map
        // entry.
        int mode = EncodedLogFormatter.getMode();
        this.config = config;

        try {
            hostAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
        }

        if (map != null) {
            StringBuffer buffer = new StringBuffer();
            for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
                String key = iter.next();
                String value = map.get(key);
                // A separator is added between entries only when another entry follows, so the
                // text never ends with one.
                buffer.append(key).append("").append(value);
                if (mode != 0) {
                    break;
                }
                if (iter.hasNext()) {
                    buffer.append("");
                }
            }
            mapText = buffer.toString();
        }
    }

    @Override
    public String format(LogRecord record) {
        int modeCode = EncodedLogFormatter.getModeCode();
        String message = record.getMessage();
        // Everything up to and including the first occurrence of config's string form is cut from
        // the message; for example, a match at index 5 with length 4 keeps the text from index 9
        // on.
        int idx = record.getMessage().indexOf(config.toString());
        if (idx >= 0) {
            message = message.substring(idx + config.toString().length());
        }

        StringBuilder builder = new StringBuilder();

        builder.append(mapText).append("");

        // Without a mode code only the host address is returned.
        String result = hostAddress;
        if (modeCode != 0) {
            if (hostAddress != null) {
                builder.append(STRINGS[3]).append("").append(hostAddress).append("");

            }

            // Requires the record to carry at least one parameter; parameter 0 is appended through
            // its string form.
            builder.append(STRINGS[0]).append("").append(record.getParameters()[0]).append("");

            builder.append(STRINGS[2]).append("").append(message).append("");

            // STRINGS[4] is a format pattern that wraps the date text from formatDate, and the
            // trailing newline keeps one record per line.
            builder.append(STRINGS[5]).append("").append(String.format(STRINGS[4], formatDate(record.getMillis()))).append("\n");

            result = builder.toString();
        }
        return result;
    }

    private String formatDate(long millis) {

        // A new SimpleDateFormat is made on each call, so concurrent format calls never share one
        // instance of that non-thread-safe class.
        SimpleDateFormat dateFormat = new SimpleDateFormat(STRINGS[1]);
        return dateFormat.format(new Date(millis));

    }
}
