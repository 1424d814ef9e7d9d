/*
 * Turns java.util.logging records into single text entries built from a header string, the local
 * host address, the record's first parameter, the message text and a timestamp. The constructor
 * joins the header map and looks up the host address once, and format reuses both for every
 * record. Both read the flag from UrlEncodingLogFormatter, whose static key decides whether format
 * builds a full entry or returns only the host address.
 */
package pl.com.galmelix.logging;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class LogFormatter extends SimpleFormatter {
    /**
     * Filled once by the static block below; format and formatDate read indexes 0 to 5 as labels,
     * a String.format pattern and a date pattern.
     */
    private static final String[] TEXTS;

    // Decodes the obfuscated string table.
    static {
        final String[] texts = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\b';
        int position = -1;
        int seed = 120;
        boolean lastPart = false;
        while (true) {
            position++;
            // Each segment begins just after its length char, so position is stepped past that
            // char before segmentLength chars are copied.
            final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                // Each char is XORed with seed XOR a mask that repeats every 7 chars of the
                // segment.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            position += segmentLength;
            // While packed text remains, the char at position gives the next segment's length.
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // After the first pass a second pass runs with a new seed and length, and lastPart
            // ends the loop after it.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0015';
            position = -1;
            seed = 73;
            lastPart = true;
        }
        TEXTS = texts;
    }

    String headers = "";
    String hostAddress;
    private LogConfig marker;

    public LogFormatter(final LogConfig marker, final Map<String, String> headersMap) {
        // The flag is zero once a non-zero key has been set on UrlEncodingLogFormatter, and then
        // only the first map entry is kept.
        final int flag = UrlEncodingLogFormatter.getFlag();
        this.marker = marker;
        try {
            hostAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (final Exception ignore) {
            // A failed lookup leaves hostAddress null, which format checks before appending it.
            hostAddress = null;
        }
        if (headersMap != null) {
            final StringBuffer headers = new StringBuffer();
            for (final Iterator<String> iterator = headersMap.keySet().iterator(); iterator.hasNext(); ) {
                final String key = iterator.next();
                final String object = headersMap.get(key);
                headers.append(key).append("").append(object);
                if (flag == 0) {
                    break;
                }
                // The separator goes only between entries, never after the last one.
                if (iterator.hasNext()) {
                    headers.append("");
                }
            }
            this.headers = headers.toString();
        }
    }

    @Override
    public String format(final LogRecord record) {
        final int flag = UrlEncodingLogFormatter.getFlag();
        String userMessage = record.getMessage();
        // Keeps only the text after the first occurrence of the marker; for message "ab#Mxy" and
        // marker "#M" this gives "xy".
        if (record.getMessage().indexOf(marker.toString()) >= 0) {
            userMessage = userMessage.substring(userMessage.indexOf(marker.toString())
                    + marker.toString().length());
        }
        // When the flag is zero, this host address, possibly null, is the whole result.
        String result = hostAddress;
        StringBuilder logEntry = new StringBuilder();
        logEntry.append(headers).append("");
        if (flag != 0) {
            if (hostAddress != null) {
                logEntry.append(TEXTS[1]).append("").append(hostAddress)
                        .append("");
            }
            // Needs at least one record parameter; the first is appended through append(Object),
            // so a null prints as "null".
            logEntry.append(TEXTS[2])
                    .append("")
                    .append(record.getParameters()[0])
                    .append("")
                    .append(TEXTS[0])
                    .append("")
                    .append(userMessage)
                    .append("")
                    .append(TEXTS[3])
                    .append("")
                    .append(String.format(TEXTS[5], formatDate(record.getMillis()))).append("\n");
            result = logEntry.toString();
        }
        return result;
    }

    private String formatDate(final long millis) {
        // A new SimpleDateFormat is made for each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(TEXTS[4]).format(new Date(millis));
    }

}
