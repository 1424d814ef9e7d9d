/*
 * java.util.logging handler that queues records accepted by a LogFilter built from its LogConfig.
 * It sends each record as a request whose URL is the target URI followed by the formatted record.
 * A record leaves the queue only after one byte of the response has been read. A static guard
 * shared with LogFileHandler changes the flow: while it is 0, publish enqueues records and
 * sendQueued drains the whole queue. Once it is nonzero, nothing new is queued and at most one
 * record is sent per call.
 */
package pl.com.galmelix.logging3;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.xml.XmlNodeBase;

public class HttpLogHandler extends Handler implements Configurable {

    private URI target;
    private LogConfig policy;
    private LinkedList<LogRecord> queue;

    public HttpLogHandler(URI aTarget, LogConfig aPolicy) {
        target = null;
        queue = new LinkedList<LogRecord>();
        target = aTarget;
        policy = aPolicy;
        setFilter(new LogFilter(aPolicy));
        if (guard != 0) {
            // 8 >> 1 gives a four-slot table. Once a table exists, later LogFileHandler
            // constructors leave the guard unchanged.
            XmlNodeBase.setTable(new int[8 >> 1]);
        }
    }


    @Override
    public synchronized void publish(LogRecord record) {
        // guardCode is 33 exactly when guard is 0. Otherwise the record is dropped, but any queued
        // records are still sent.
        if (guardCode() != 0) {
            if (!isLoggable(record))
                return;
            queue.addLast(record);
        }

        sendQueued();
    }

    @Override
    public synchronized void close() throws SecurityException {
        // Records still queued are discarded without being sent.
        queue.clear();
    }

    @Override
    public void flush() {
        sendQueued();
    }

    /**
     * Synchronized so that publish and flush cannot send the same head record twice.
     */
    private synchronized void sendQueued() {
        try {
            while (queue.size() > 0) {
                LogRecord lr = queue.getFirst();
                // A formatter must be set with setFormatter before anything is sent.
                final Formatter f = this.getFormatter();
                String formatted = f.format(lr);

                // The formatted text is appended without URL encoding, so the formatter has to
                // produce characters that are legal in a URL.
                URL url = new URL(target.toString()+""+formatted);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(1000);
                connection.connect();
                final InputStream cis = connection.getInputStream();
                cis.read();
                cis.close();
                // Removal comes only after a successful read. On an IOException the record stays
                // at the head, the loop ends, and the record is retried on the next publish or
                // flush.
                queue.removeFirst();
                if (guard != 0 || guard != 0)
                    break;
            }
        } catch (IOException e) {
            // Only the target is reported; the failing record and exception are not.
            System.err.println(errorPrefix + target.toString());
        }
    }

    private static final String errorPrefix = us("");

    // Reverses the XOR scrambling of an embedded string.
    private static String us(String u) {
        final int key = 14;
        final int[] table = {32, 39, 115, 102, 117, 86, 81};
        char[] chars = u.toCharArray();
        int index = 0;
        do {
            chars[index] ^= key ^ table[index % 7];
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public LogConfig getSettings() {
        return policy;
    }


    /**
     * Shared by every instance and by LogFileHandler; it is 0 from class load until a setter
     * changes it.
     */
    private static int guard;

    static {
        setGuard(0);
    }

    public static void setGuard(int aGuard) {
        guard = aGuard;
    }

    public static int getGuard() {
        return guard;
    }

    public static int guardCode() {
        return getGuard() == 0 ? 33 : 0;
    }
}
