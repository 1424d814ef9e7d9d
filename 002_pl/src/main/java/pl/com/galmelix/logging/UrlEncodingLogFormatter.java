package pl.com.galmelix.logging;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class UrlEncodingLogFormatter extends SimpleFormatter {
    private static int key;
    private static final String[] TEXTS;

    // Decodes the obfuscated string table.
    static {
        final String[] texts = new String[8];
        int count = 0;
        setKey(0);
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0015';
        int position = -1;
        int seed = 122;
        boolean lastPart = false;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0002';
            position = -1;
            seed = 4;
            lastPart = true;
        }
        TEXTS = texts;
    }

    private LogConfig marker;
    String headers = "";
    String hostAddress = null;

    // Header values are URL encoded.
    public UrlEncodingLogFormatter(final LogConfig marker, final Map<String, String> headersMap) {
        final int flag = getFlag();
        this.marker = marker;
        try {
            hostAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ignore) {

        }
        if (headersMap != null) {
            StringBuffer headers = new StringBuffer();
            for (final Iterator<String> iterator = headersMap.keySet().iterator(); iterator.hasNext(); ) {
                final String key = iterator.next();
                final String object = headersMap.get(key);
                try {
                    headers.append(key).append("").append(urlEncode(object));
                    if (flag != 0 && iterator.hasNext()) {
                        headers.append("");
                    }
                } catch (Exception ignore) {
                }
                if (flag == 0) {
                    break;
                }
            }
            this.headers = headers.toString();
        }
    }

    @Override
    public String format(final LogRecord record) {
        final int flag = getFlag();
        String userMessage = record.getMessage();
        if (record.getMessage().indexOf(marker.toString()) >= 0) {
            userMessage = userMessage.substring(userMessage.indexOf(marker.toString())
                    + marker.toString().length());
        }
        StringBuilder logEntry = new StringBuilder();
        String result = this.headers.trim();
        if (flag != 0) {
            if (result.length() > 0) {
                // header values are already url encoded
                logEntry.append(this.headers).append("");
            }
            result = hostAddress;
        }
        if (flag != 0) {
            if (result != null) {

                logEntry.append(TEXTS[6]).append("").append(urlEncode(hostAddress))
                        .append("");

            }
            logEntry
                    .append(TEXTS[2])
                    .append("")
                    .append(urlEncode((String) record.getParameters()[0]))
                    .append("")
                    .append(TEXTS[4])
                    .append("")
                    .append(urlEncode(userMessage))
                    .append("")
                    .append(TEXTS[7]).append("").append(urlEncode(String.format(TEXTS[1],
                    formatDate(record.getMillis()))));
            result = logEntry.toString();
        }
        return result;
    }

    private String formatDate(final long millis) {
        return new SimpleDateFormat(TEXTS[0]).format(new Date(millis));
    }

    private String urlEncode(final String object) {
        String result = object;
        try {
            result = URLEncoder.encode(object, TEXTS[5]);
        } catch (Exception ignore) {
            result = TEXTS[3];
        }
        return result;
    }

    public static void setKey(int key) {
        UrlEncodingLogFormatter.key = key;
    }

    public static int getKey() {
        return key;
    }

    // Non-zero while no key has been set.
    public static int getFlag() {
        if (getKey() == 0) {
            return 115;
        }
        return 0;
    }
}
