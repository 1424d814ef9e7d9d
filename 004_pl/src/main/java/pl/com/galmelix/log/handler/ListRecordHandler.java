/*
 * Keeps every published log record in memory in a synchronized list that getRecords returns
 * directly. publish applies no filter or level check and close empties the list. flush always
 * throws UnsupportedOperationException, so callers that flush their handlers must not include this
 * one.
 */
package pl.com.galmelix.log.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class ListRecordHandler extends Handler {

    /**
     * Each add and clear is atomic, but a caller iterating the list from getRecords must lock on
     * the list itself.
     */
    private List<LogRecord> records = Collections
            .synchronizedList(new ArrayList<LogRecord>());
    
    private static final String flushMessage;

    // the text is stored XOR-masked and unmasked on class load
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 59;
                    break;
                case 4:
                    key = 72;
                    break;
                case 5:
                    key = 23;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (76 ^ key));
            index++;
        } while (index < chars.length);
        flushMessage = new String(chars).intern();
    }

    @Override
    public void publish(LogRecord record) {
        records.add(record);
    }

    @Override
    public void flush() {
        throw new UnsupportedOperationException(flushMessage);
    }

    @Override
    public void close() throws SecurityException {
        // The handler still accepts records after close; the list simply starts empty again.
        records.clear();
    }

    /**
     * @return the records
     */
    public List<LogRecord> getRecords() {
        return records;
    }

}
