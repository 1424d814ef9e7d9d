/*
 * Parses and formats java.util.Date values with SimpleDateFormat patterns taken from a string
 * table that the static initializer builds once when the class loads. parsePatterns is a fixed,
 * ordered selection from that table: parseDate tries its patterns in turn, and getDefaultFormat
 * returns the first one. Each method builds a new formatter, so no formatter instance is shared
 * between calls or threads. Several methods branch on whether CryptoException.getCache() returns
 * null.
 */
package pl.com.galmelix.crypto.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
    private static final String[] parsePatterns;

    private static final String[] decodedStrings;

    private DateUtils() {
    }

    /**
     * Returns the first successful parse from parsePatterns, in array order. If every attempt
     * fails, it parses again with decodedStrings[6], which is also parsePatterns[0], so that
     * pattern's ParseException reaches the caller.
     */
    public static Date parseDate(String dateStr) throws ParseException {
        int[] q;
        q = CryptoException.getCache();
        // A null input fails at once with error offset 0, before any parser is built.
        if (dateStr == null) {
            throw new ParseException(decodedStrings[10], 0);
        }
        final String[] defPatterns;
        SimpleDateFormat parser;
        defPatterns = parsePatterns;
        for (final String defPattern : defPatterns) {
            try {
                parser = new SimpleDateFormat(defPattern);
                return parser.parse(dateStr);
            } catch (final Exception ex) {
                // With a null cache, only the first pattern is tried before the fallback parse.
                if (q == null) {
                    break;
                }
            }
        }

        parser = new SimpleDateFormat(decodedStrings[6]);
        return parser.parse(dateStr);
    }

    public static String formatDate(Date date) {
        final SimpleDateFormat formatter = new SimpleDateFormat(decodedStrings[0]);
        return formatter.format(date);
    }

    /**
     * Returns null instead of throwing: a null date under a non-null cache gives null, and any
     * exception from formatDate is printed and then swallowed.
     */
    public static String formatDateSafely(Date date) {
        int[] q;
        q = CryptoException.getCache();
        try {
            if (q != null) {
                if (date == null) {
                    return null;
                }
            }

            return formatDate(date);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The current instant is rendered in time zone decodedStrings[4], not the JVM default zone, so
     * the result does not depend on where the process runs.
     */
    public static String formatNow() {
        final Date date = new java.util.Date();

        final SimpleDateFormat formatter = new SimpleDateFormat(decodedStrings[6]);
        formatter.setTimeZone(TimeZone.getTimeZone(decodedStrings[4]));
        return formatter.format(date);
    }

    /**
     * Uses a fixed time zone, decodedStrings[2], so the same Date gives the same text on any host.
     */
    public static String formatUtcDate(Date date) {
        final SimpleDateFormat formatter = new SimpleDateFormat(decodedStrings[11]);
        formatter.setTimeZone(TimeZone.getTimeZone(decodedStrings[2]));
        return formatter.format(date);
    }

    public static String toDateString(Date date) {
        return formatDate(date);
    }

    /**
     * Normalizes the text before parsing it with pattern decodedStrings[9] in zone
     * decodedStrings[3]. With a null cache, the suffix decodedStrings[7] is always appended.
     * Otherwise a prefixed value loses its first two characters, and only lengths 1 to 14 gain the
     * suffix. For example, a 12-character value is extended, while a 15-character value is parsed
     * as it is.
     */
    public static Date parseTimestamp(String timestamp) throws ParseException {
        int[] q;
        q = CryptoException.getCache();
        try {
            final boolean hasPrefix = timestamp.startsWith("");
            if (q == null) {
                timestamp += decodedStrings[7];
            } else {
                if (hasPrefix) {
                    // Fails with StringIndexOutOfBoundsException when fewer than two characters
                    // are present; the catch below rethrows it.
                    timestamp = timestamp.substring(2);
                }
                final int length = timestamp.length();
                // non-empty timestamps shorter than 15 characters get the suffix appended
                if (length != 0 && length < 15) {
                    final String suffix = decodedStrings[7];
                    timestamp += suffix;
                }
            }
        } catch (final Exception ex2) {
            // The exception is rethrown unchanged, for example the NullPointerException that
            // startsWith raises on a null timestamp.
            throw ex2;
        }
        final SimpleDateFormat formatter = new SimpleDateFormat(decodedStrings[9]);
        formatter.setTimeZone(TimeZone.getTimeZone(decodedStrings[3]));
        return formatter.parse(timestamp);
    }

    public static String getDefaultFormat() {
        return parsePatterns[0];
    }

    /**
     * Returns midnight, in the system zone, of the day that lies the given number of months before
     * today. A value of 0 gives the start of today, and a negative value gives a future date.
     */
    public static Date dateMonthsAgo(int month) {
        final LocalDate localDateAgo = LocalDate.now().minusMonths(month);
        return Date.from(localDateAgo.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    // Decodes the string table from two length-prefixed, XOR-encoded blocks.
    static {
        String[] decodedCharArray = new String[13];
        int count = 0;
        String cipherString = "";
        int cipherLength = cipherString.length();
        // This is the length of the first segment. Each later length is read from the character
        // just before its segment.
        char segmentLength = '\u0013';
        // Starts at -1 so that the increment at the top of the loop lands on index 0.
        int position = -1;
        int key = 71;
        boolean lastBlock = false;
        while (true) {
            ++position;
            char[] cipherArray = cipherString.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch(index % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                // Each character is XORed with the block key combined with a mask that cycles
                // through seven values by position.
                cipherArray[index] = (char) (cipherArray[index] ^ (key ^ mask));
                ++index;
            } while (index < cipherArray.length);
            // Interning lets equal pattern strings share one instance.
            decodedCharArray[count++] = String.valueOf(cipherArray).intern();
            // This steps past the segment to the next length character.
            position += segmentLength;
            if (position < cipherLength) {
                segmentLength = cipherString.charAt(position);
            } else if (lastBlock) {
                break;
            } else {
                // Once the first block is used up, decoding moves to the second block with its own
                // key and first length. lastBlock makes the loop end after the second block.
                cipherString = "";
                cipherLength = cipherString.length();
                segmentLength = '\u0018';
                position = -1;
                key = 47;
                lastBlock = true;
            }
        }
        decodedStrings = decodedCharArray;
        // This order sets the sequence parseDate tries. Index 6 comes first, matching the fallback
        // in parseDate and the pattern used by formatNow.
        parsePatterns = new String[]{ decodedStrings[6],
                decodedStrings[12],
                decodedStrings[8],
                decodedStrings[5],
                decodedStrings[1]
        };
    }
}
