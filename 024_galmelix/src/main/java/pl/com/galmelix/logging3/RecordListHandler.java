/*
 * Collects every published record in memory, with no filtering or formatting, in a synchronized
 * list. getRecords returns that list itself, not a copy, so callers see later additions and the
 * clearing done by close. flush always throws UnsupportedOperationException with an embedded
 * message, so code that flushes all handlers fails on this one.
 */
package pl.com.galmelix.logging3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class RecordListHandler extends Handler {

    /**
     * Single add and clear calls are thread-safe. Iterating the list returned by getRecords still
     * requires synchronizing on it.
     */
    private List<LogRecord> records = Collections.synchronizedList(new ArrayList<LogRecord>());

    private static final String UNSUPPORTED_FLUSH_MESSAGE =
            us("");

    // Reverses the XOR scrambling of an embedded string.
    private static String us(String u) {
        final int key = 48;
        final int[] table = {113, 15, 38, 1, 89, 52, 73};
        char[] chars = u.toCharArray();
        int index = 0;
        do {
            chars[index] ^= key ^ table[index % 7];
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
    @Override
    public void publish(LogRecord record) {
        records.add(record);
    }

    @Override
    public void flush() {
        // Throws on every call, even when the list is empty.
        throw new UnsupportedOperationException(UNSUPPORTED_FLUSH_MESSAGE);
    }

    @Override
    public void close() throws SecurityException {
        // Only empties the list; the handler can still receive records afterwards.
        records.clear();
    }

    public List<LogRecord> getRecords() {
        return records;
    }

}
