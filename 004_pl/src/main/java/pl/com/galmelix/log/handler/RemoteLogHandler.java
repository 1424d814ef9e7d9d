/*
 * Queues filtered log records and sends each one by opening a URL made of the handler's URI
 * followed by the formatted record, then reading one byte of the reply. The static enabled flag is
 * shared by every instance and written by FilteredFileHandler. It decides whether publish queues
 * new records and whether sendPending drains the whole queue or sends one record per call.
 * publish, close and sendPending lock the instance, so their queue changes do not interleave.
 */
package pl.com.galmelix.log.handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.xml.NodeHolder;

/**
 * Sends log records to a server: each formatted record is appended to
 * the handler's URI and the resulting URL is opened.
 */
public class RemoteLogHandler extends Handler implements Configurable {

    private URI uri = null;

    private LogConfig config;

    /**
     * Records waiting to be sent, oldest first. A record is removed only after its request
     * succeeds, so it stays at the head after a failure and is retried on the next publish or
     * flush.
     */
    private LinkedList<LogRecord> pending = new LinkedList<LogRecord>();

    private static boolean enabled = true;
    
    private static final String errorPrefix;

    // the text is stored XOR-masked and unmasked on class load
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 17;
                    break;
                case 4:
                    key = 4;
                    break;
                case 5:
                    key = 106;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (61 ^ key));
            index++;
        } while (index < chars.length);
        errorPrefix = new String(chars).intern();
    }

    /**
     * If the shared flag is off at construction, NodeHolder gets a one-slot array. This non-null
     * result makes later FilteredFileHandler constructors skip their flag update.
     */
    public RemoteLogHandler(URI uri, LogConfig logConfig) {
        this.uri = uri;
        boolean wasEnabled = isEnabled();
        config = logConfig;
        setFilter(new LogFilter(logConfig));
        if (!wasEnabled) {
            NodeHolder.setInstances(new NodeHolder[1]);
        }
    }

    @Override
    public synchronized void publish(LogRecord record) {
        // While disabled, new records are dropped but the queue is still worked one record per
        // call. Records failing isLoggable return before any send.
        if (isEnabled()) {
            if (!isLoggable(record)) {
                return;
            }
            pending.addLast(record);
        }
        sendPending();
    }

    @Override
    public synchronized void close() throws SecurityException {
        pending.clear();
    }

    @Override
    public void flush() {
        sendPending();
    }

    private synchronized void sendPending() {
        // Read once, so a flag change from another thread does not alter how many records this
        // call sends.
        boolean sendAll = isEnabled();
        try {
            while (pending.size() > 0) {
                LogRecord record = pending.getFirst();
                String info = (getFormatter()).format(record);
                // The formatted text is appended to the URI string as is; nothing here escapes it.
                URL url = new URL(uri.toString() + info);
                URLConnection conn = url.openConnection();
                // Waits up to 10000 ms to connect and 1000 ms for the reply.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(1000);
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                // Reading one byte makes the request complete before the record leaves the queue.
                inputStream.read();
                inputStream.close();
                pending.removeFirst();
                // while disabled, only one record is sent per call
                if (!sendAll) {
                    return;
                }
            }
        } catch (IOException ioe) {
            System.err.println(errorPrefix +
                               uri.toString());
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galmelix.log.handler.Configurable#getSettings()
     */
    @Override
    public LogConfig getSettings() {
        return config;
    }

    /**
     * @param value the enabled to set
     */
    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * @return the enabled
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }

}
