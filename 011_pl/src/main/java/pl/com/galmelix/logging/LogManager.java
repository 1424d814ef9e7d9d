/*
 * Routes application logging through one shared java.util.logging logger, buffering records in
 * memory until a real output is configured. Before configuration, getLogger lazily builds the
 * logger with only the memory buffer attached. configure then picks a file or URI handler from the
 * log URI's scheme, removes any same-class handler sharing its settings, attaches the new handler
 * and replays the buffered records into it.
 */
package pl.com.galmelix.logging;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.engine.texts.SDKEventMessages;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.c.formatter.PlainLogFormatter;
import pl.com.galmelix.c.formatter.UrlLogFormatter;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.logging.handler.HttpLogHandler;
import pl.com.galmelix.logging.handler.LogFileHandler;
import pl.com.galmelix.logging.handler.MemoryLogHandler;
import pl.com.galmelix.xml.tasks.LogParams;

/**
 * Log system manager - all logging must be handled with static methods from this class
 */
public class LogManager {

    private static Logger logger;
    private static Map<String, String> settings;
    /**
     * Collects records logged before any output exists; set to null once flushBufferedRecords has
     * replayed them, so later flushes do nothing.
     */
    private static MemoryLogHandler bufferHandler;
    private static boolean disabled;
    /**
     * Filled at class load, before the static block runs; entries are selected only by index, in
     * configure, addFileHandler and addUriHandler.
     */
    private static final String[] stringTable = decodeStrings();

    public static Map<String, String> getSettings() {
        return settings;
    }

    public static synchronized Logger getLogger() {
        if (!disabled) {
            if (logger == null) {
                logger = Logger.getLogger(LogManager.class.getName());
                logger.setUseParentHandlers(false);
                logger.addHandler(bufferHandler);
            }
            return logger;
        }
        return logger;
    }

    public static void configure(LogParams uri, LogConfig filter) throws SecurityException, IOException {
        if (disabled) {
            return;
        }
        URI url = uri.getLogURI();
        settings = uri.getParams();
        // Scheme comparison ignores case; two table entries select the URI handler, a third the
        // file handler, and any other scheme adds no handler although settings were already
        // replaced.
        if (url.getScheme().equalsIgnoreCase(stringTable[6]) || url.getScheme().equalsIgnoreCase(stringTable[3])) {
            addUriHandler(url, filter);
        } else if (url.getScheme().equalsIgnoreCase(stringTable[5])) {
            File dir = new File(url);
            // A URI naming a file rather than a directory logs into that file's parent directory
            // instead.
            if (!dir.isDirectory()) {
                dir = dir.getParentFile();
            }
            addFileHandler(dir, filter);
        }
    }

    private static void addFileHandler(File dir, LogConfig filter) throws SecurityException, IOException {
        SimpleDateFormat fmt = new SimpleDateFormat(stringTable[2]);
        Date now = new Date();
        String fileNamePattern = stringTable[1];
        String datePart = fmt.format(now);
        // The file name is the pattern filled with the current time in the table's date format, so
        // configuring at a different time can produce a different file.
        String fileName = String.format(fileNamePattern, datePart);
        File file = new File(dir, fileName);
        String fullPath = file.getPath();
        Handler handler = new LogFileHandler(fullPath, false, filter);
        handler.setEncoding(stringTable[0]);
        handler.setFormatter(new PlainLogFormatter(filter, settings));
        // Called before adding so that reconfiguring with the same settings replaces the output
        // rather than doubling it.
        removeDuplicateHandlers((Configurable) handler);
        getLogger().addHandler(handler);
        // Replays records logged before configuration into the handler just added.
        flushBufferedRecords();
    }

    private static void addUriHandler(URI uri, LogConfig filter) throws SecurityException, IOException {
        Handler handler = new HttpLogHandler(uri, filter);
        handler.setEncoding(stringTable[4]);
        handler.setFormatter(new UrlLogFormatter(filter, settings));
        removeDuplicateHandlers((Configurable) handler);
        getLogger().addHandler(handler);
        flushBufferedRecords();
    }

    /**
     * Remove handlers with duplicate output (uri or dir)
     */
    private static synchronized void removeDuplicateHandlers(Configurable configurable) {
        for (Handler handler : getLogger().getHandlers()) {
            if (handler.getClass().equals(configurable.getClass()) && handler instanceof Configurable) {
                // Matching is by reference: only a handler holding the very same settings object
                // is removed.
                if (((Configurable) handler).getSettings() == configurable.getSettings()) {
                    getLogger().removeHandler(handler);
                }
            }
        }
    }

    public static synchronized void flushBufferedRecords() {
        if (bufferHandler != null) {
            for (Handler h : getLogger().getHandlers()) {
                if (!(h instanceof MemoryLogHandler)) {
                    continue;
                }
                List<LogRecord> records = ((MemoryLogHandler) h).getRecords();
                // Removed before replaying so the replayed records are not captured by the buffer
                // again.
                getLogger().removeHandler(h);
                for (LogRecord record : records) {
                    getLogger().log(record);
                }
                h.close();
            }
            bufferHandler = null;
        }
    }

    public static synchronized void disableLogging(Logger newLogger) {
        // Nothing in the class clears this flag again, so after this call configure and the log
        // methods return without logging.
        disabled = true;
        logger = null;
    }

    public static void logWithMessage(Level level, LogEvent type, String message) {
        if (!disabled) {
            // The event code becomes the record's only parameter, which LogFilter reads back at
            // index 0.
            getLogger().log(level, message, type.getCode());
        }
    }

    public static void logEvent(Level level, LogEvent step) {

        if (!disabled) {
            String message = SDKEventMessages.getMessage(step.name());
            getLogger().log(level, message, step.getCode());
        }
    }

    static {
        disabled = false;
        logger = null;
        settings = null;
        // Created at class load so records logged before configure are kept for replay.
        bufferHandler = new MemoryLogHandler();
    }

    /**
     * Decodes the string table from two encoded strings made of segments;
     * every segment after the first is preceded by a char holding its length.
     */
    private static String[] decodeStrings() {
        String[] result = new String[7];
        int count = decodeSegments(result, 0, "", 5, 41);
        decodeSegments(result, count, "", 4, 58);
        return result;
    }

    private static int decodeSegments(String[] result, int count, String encoded, int fragmentLength, int mask) {
        int byteIndex = -1;
        while (true) {
            byteIndex++;
            // byteIndex was left on a length char (or at -1 on the first pass), so the increment
            // moves to the segment's first char.
            char[] shard = encoded.substring(byteIndex, byteIndex + fragmentLength).toCharArray();
            int arrayIndex = 0;
            do {
                int key;
                switch (arrayIndex % 7) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 114;
                        break;
                    case 2:
                        key = 49;
                        break;
                    case 3:
                        key = 83;
                        break;
                    case 4:
                        key = 116;
                        break;
                    case 5:
                        key = 21;
                        break;
                    default:
                        key = 112;
                        break;
                }
                // Each char is XORed with mask ^ key, the key cycling through seven values by
                // position; for example position 8 gives key 114, so with mask 41 the char is
                // XORed with 91.
                shard[arrayIndex] ^= mask ^ key;
                arrayIndex++;
            } while (arrayIndex < shard.length);
            result[count++] = new String(shard).intern();
            byteIndex += fragmentLength;
            if (byteIndex >= encoded.length()) {
                return count;
            }
            // The char after a segment is read as a number: the length of the next segment.
            fragmentLength = encoded.charAt(byteIndex);
        }
    }

}
