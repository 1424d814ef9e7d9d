/*
 * Builds URL-encoded log lines from java.util.logging records and holds the static mode flag that
 * both this formatter and ContextLogFormatter read. As in ContextLogFormatter, the constructor
 * looks up the host address and flattens the context map once, here percent-encoding each value.
 * Format then appends the host, the first record parameter, the cut message and the timestamp as
 * encoded fields. setMode writes the shared flag, getMode reads it, and getModeCode turns it into
 * ContextLogFormatter's switch.
 */
package pl.com.galmelix.log.format;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class EncodedLogFormatter extends SimpleFormatter {

    String mapText = "";
    String hostAddress = null;
    private LogConfig config;
    /**
     * Shared by every instance and by ContextLogFormatter; 0 turns on full output in both
     * formatters, and any other value cuts map flattening to the first entry.
     */
    static private int mode = 0;
    private static final String[] STRINGS;

    // Decodes the obfuscated string table from two sources of length-prefixed segments.
    static {
        String[] strings = new String[8];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        // Same scheme as ContextLogFormatter's table, but with this class's own key cycle and
        // salts 108, then 124; for example, position 1 uses 108 XOR 40 = 68.
        int segmentLength = 2;
        int salt = 108;
        boolean lastSource = false;
        int pos = -1;
        // Resets the shared mode as the class loads, so the flag starts at 0 until some code calls
        // setMode.
        setMode(0);
        while (true) {
            pos++;
            char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 38;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 84;
                        break;
                    case 4:
                        key = 123;
                        break;
                    case 5:
                        key = 76;
                        break;
                    default:
                        key = 53;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (salt ^ key));
            }
            strings[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < sourceLength) {
                segmentLength = source.charAt(pos);
            } else if (!lastSource) {
                source = "";
                sourceLength = source.length();
                segmentLength = 7;
                pos = -1;
                salt = 124;
                lastSource = true;
            } else {
                break;
            }
        }
        STRINGS = strings;
    }

    public EncodedLogFormatter(LogConfig config, Map<String, String> map) {
        super();
        int currentMode = getMode();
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
                try {
                    // Each value goes through encodeUrl, which returns STRINGS[7] on failure
                    // instead of throwing.
                    buffer.append(key).append("").append(encodeUrl(value));
                    if (currentMode == 0) {
                        if (iter.hasNext()) {
                            buffer.append("");
                        }
                    }
                } catch (Exception e) {
                }
                // In nonzero mode the loop stops after the first entry, and no separator is added.
                if (currentMode != 0) {
                    break;
                }
            }
            mapText = buffer.toString();
        }
    }

    @Override
    public String format(LogRecord record) {
        int currentMode = getMode();
        String message = record.getMessage();
        int idx = record.getMessage().indexOf(config.toString());
        if (idx >= 0) {
            message = message.substring(idx + config.toString().length());
        }

        StringBuilder builder = new StringBuilder();

        // The trimmed copy only decides whether mapText gets appended; the untrimmed text is what
        // is written.
        String checkedMapText = mapText.trim();

        if (currentMode == 0) {
            if (checkedMapText.length() > 0) {
                builder.append(mapText).append("");
            }

            // From here the variable holds the host address, so a null host skips the host field;
            // in nonzero mode it still holds the trimmed map text, which format returns unchanged.
            checkedMapText = hostAddress;
        }

        if (currentMode == 0) {

            if (checkedMapText != null) {
                builder.append(STRINGS[5]).append("").append(encodeUrl(hostAddress)).append("");

            }

            builder.append(STRINGS[6]).append("").append(encodeUrl((String) record.getParameters()[0])).append("");

            builder.append(STRINGS[3]).append("").append(encodeUrl(message)).append("");

            // The date is wrapped by the STRINGS[0] pattern and then encoded, and unlike
            // ContextLogFormatter no newline is added.
            builder.append(STRINGS[4]).append("").append(encodeUrl(String.format(STRINGS[0], formatDate(record.getMillis()))));

            checkedMapText = builder.toString();
        }
        return checkedMapText;
    }

    private String formatDate(long millis) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(STRINGS[1]);
        return dateFormat.format(new Date(millis));

    }

    /**
     * Uses the charset named by STRINGS[2]; any exception, including the one a null message
     * causes, returns the fixed STRINGS[7] text instead of propagating.
     */
    private String encodeUrl(String message) {
        try {
            return URLEncoder.encode(message, STRINGS[2]);
        } catch (Exception ex) {
        }
        return STRINGS[7];
    }

    public static void setMode(int mode) {
        EncodedLogFormatter.mode = mode;
    }

    /**
     * Returns the char code of 'L', which is 76, when mode is 0 and returns 0 otherwise;
     * ContextLogFormatter only tests the result against 0.
     */
    public static int getModeCode() {
        if (getMode() == 0) {
            return 'L';
        } else {
            return 0;
        }
    }

    public static int getMode() {
        return EncodedLogFormatter.mode;
    }
}
