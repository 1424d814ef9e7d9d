/*
 * Turns a log record into one line built from four pieces in order: what
 * DateTimeHelper.getCurrentDateTime returns for parts[1], then parts[2], the trimmed message, and
 * parts[0]. While LevelFilter.count is nonzero, each call also flips the shared AppFlags.flag
 * after the line is built.
 */
package pl.com.galmelix.cache.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import pl.com.galmelix.cache.AppFlags;
import pl.com.galmelix.util.DateTimeHelper;

public class MessageFormatter extends Formatter {
    /**
     * Filled once in the static block by XOR-ing each character with a key chosen by its index mod
     * 5. format reads the entries at indexes 1, 2 and 0, in that order.
     */
    private static final String[] parts;

    static {
        // decodes the XOR-encoded literals
        final String[] decoded = new String[3];
        final char[] first = "".toCharArray();
        for (int i = 0; i < first.length; i++) {
            first[i] = (char) (first[i] ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 62 : i % 5 == 2 ? 17 : i % 5 == 3 ? 8 : 3));
        }
        decoded[0] = new String(first).intern();
        final char[] second = "".toCharArray();
        for (int i = 0; i < second.length; i++) {
            second[i] = (char) (second[i] ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 62 : i % 5 == 2 ? 17 : i % 5 == 3 ? 8 : 3));
        }
        decoded[1] = new String(second).intern();
        final char[] third = "".toCharArray();
        for (int i = 0; i < third.length; i++) {
            third[i] = (char) (third[i] ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 62 : i % 5 == 2 ? 17 : i % 5 == 3 ? 8 : 3));
        }
        decoded[2] = new String(third).intern();
        parts = decoded;
    }

    @Override
    public String format(final LogRecord r) {
        final int count = LevelFilter.count;
        // getMessage gives the raw text with no parameter substitution, and a null message makes
        // trim throw NullPointerException.
        final String formatted = DateTimeHelper.getCurrentDateTime(MessageFormatter.parts[1]) + MessageFormatter.parts[2] + r.getMessage().trim()
                + MessageFormatter.parts[0];
        if (count != 0) {
            AppFlags.flag = !AppFlags.flag;
        }
        return formatted;
    }
}
