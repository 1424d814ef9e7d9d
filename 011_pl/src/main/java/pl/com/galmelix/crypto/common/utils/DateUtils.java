/*
 * Parses and formats dates using SimpleDateFormat patterns and time zone IDs from the
 * dateConstants table, which the static block fills when the class loads. Parsing tries a fixed
 * list of patterns and then one final pattern whose failure reaches the caller. Timestamps get a
 * suffix when short and are read in a set zone. The formatting methods each pick a pattern and
 * zone from the same table. Every call builds its own SimpleDateFormat, because instances of that
 * class hold mutable state and are not safe to share between threads.
 */
package pl.com.galmelix.crypto.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    private static final String[] dateConstants;

    // decodes the XOR-encoded string table; after the first part each part is prefixed with its length
    static {
        // The 13 slots are filled in order by count across both blocks, and the indexes used later
        // in the class (0 to 12) depend on that order.
        String[] decoded = new String[13];
        int count = 0;
        String block = "";
        int blockLength = block.length();
        int partLength = 3;
        int key = 75;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = block.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            // A character remaining after a part gives the length of the next part; once the first
            // block is used up, the second block is decoded with its own starting length and key,
            // and then the loop ends.
            if (position < blockLength) {
                partLength = block.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            block = "";
            blockLength = block.length();
            partLength = 21;
            key = 60;
            lastBlock = true;
            position = -1;
        }
        dateConstants = decoded;
    }

    /**
     * Must stay after the static block: static initializers run in textual order, so the table is
     * filled before these five entries are read.
     */
    private static final String[] dateFormats = new String[]{
            dateConstants[10], dateConstants[3], dateConstants[6], dateConstants[7], dateConstants[11],
    };

    private DateUtils() {
    }

    /**
     * Tries each pattern in turn, returns the first successful parse and swallows failures;
     * because SimpleDateFormat.parse may stop before the end of the text, an earlier pattern can
     * win on a prefix alone. Only the final pattern's ParseException reaches the caller, and null
     * input fails at offset 0.
     */
    public static Date parseDate(String dateString) throws ParseException {
        if (dateString != null) {
            for (String pattern : dateFormats) {
                try {
                    SimpleDateFormat df = new SimpleDateFormat(pattern);
                    return df.parse(dateString);
                } catch (Exception e) {
                    //NOP
                }
            }
            return new SimpleDateFormat(dateConstants[5]).parse(dateString);
        } else {
            throw new ParseException(dateConstants[12], 0);
        }
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(dateConstants[9]).format(date);
    }

    /**
     * Returns null for null input and, after printing the stack trace, for any formatting failure,
     * instead of throwing.
     */
    public static String formatDateOrNull(Date date) {
        if (date == null) {
            return null;
        }
        try {
            return formatDate(date);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static Date parseTimestamp(String ts) throws ParseException {
        if (ts.startsWith("")) ts = ts.substring(2);
        boolean fraction = ts.isEmpty();
        // Inputs shorter than 15 characters get a fixed suffix from the table appended before
        // parsing.
        if (!fraction && ts.length() < 15) ts += dateConstants[8];
        String fmt = dateConstants[1];
        SimpleDateFormat df = new SimpleDateFormat(fmt);
        // Setting the zone makes the result independent of the JVM's default zone.
        df.setTimeZone(TimeZone.getTimeZone(dateConstants[0]));
        return df.parse(ts);
    }

    public static String formatNow() {
        Date now = new Date();

        String patt = dateConstants[10];
        SimpleDateFormat df = new SimpleDateFormat(patt);
        df.setTimeZone(TimeZone.getTimeZone(dateConstants[2]));
        return df.format(now);
    }

    public static String formatUtc(Date date) {
        String pattern = dateConstants[10];
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(dateConstants[4]));
        return format.format(date);
    }

    public static String formatDefault(Date date) {
        return formatDate(date);
    }

    public static String getPrimaryPattern(){
        return dateFormats[0];
    }

    /**
     * Steps back whole calendar months from today and clamps to the month's last day (31 March
     * minus one month gives 28 or 29 February), then takes midnight in the system default zone.
     */
    public static Date dateMonthsAgo(int months) {
        LocalDate date = LocalDate.now().minusMonths(months);
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

}
