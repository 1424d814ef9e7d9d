/*
 * Routes java.util.logging output for one shared static logger: records logged before
 * configuration are kept by a buffering handler, and configure then attaches either a remote
 * handler or a dated file handler, chosen by the log URI's scheme, and replays the buffered
 * records into it. A static initializer builds a seven-entry string table used for scheme names, a
 * date pattern, a file name pattern and encodings, then enables logging. After reset, log and
 * configure do nothing and getLogger returns null.
 */
package pl.com.galmelix.log;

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

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.log.format.ContextLogFormatter;
import pl.com.galmelix.log.format.EncodedLogFormatter;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.log.handler.FilteredFileHandler;
import pl.com.galmelix.log.handler.ListRecordHandler;
import pl.com.galmelix.log.handler.RemoteLogHandler;
import pl.com.galmelix.xml.tasks.LogParams;

public class LogConfigurator {
    /**
     * Only reset sets this to true, and nothing sets it back to false afterwards.
     */
    private static boolean disabled;
    private static Logger logger;
    private static Map<String, String> params;
    // collects records logged before the real handlers are configured
    private static ListRecordHandler bufferHandler;

    public static Map<String, String> getParams() {
        return params;
    }

    /**
     * The argument is ignored; clearing the logger together with setting disabled means no later
     * call creates one again.
     */
    public static synchronized void reset(final Logger l) {
        logger = null;
        disabled = true;
    }

    /**
     * The logger is created lazily and detached from parent handlers, so records reach only the
     * handlers added here. The buffer handler is attached first so that early records are kept
     * until a real handler arrives.
     */
    public static synchronized Logger getLogger() {
        if (disabled) return logger;
        if (logger == null) {
            logger = Logger.getLogger(LogConfigurator.class.getName());
            logger.setUseParentHandlers(false);
            logger.addHandler(bufferHandler);
        }
        return logger;
    }

    /**
     * The scheme is compared case-insensitively with table entries 2, 1 and 0. Entries 2 and 1
     * both lead to a remote handler and entry 0 leads to a file handler. Any other scheme adds
     * nothing and leaves records buffered. params is stored first so the formatters built below
     * can read it.
     */
    public static void configure(final LogParams lc, final LogConfig filter) throws SecurityException, IOException {
        if (disabled) return;
        final URI log = lc.getLogURI();
        params = lc.getParams();
        if (log.getScheme().equalsIgnoreCase(strings[2])){
            addUriHandler(log,filter);
        }
        else if (log.getScheme().equalsIgnoreCase(strings[1])){
            addUriHandler(log,filter);
        }
        else if (log.getScheme().equalsIgnoreCase(strings[0])){
            File dir=new File(log);
            // A URI naming something that is not a directory is treated as a file path, so that
            // file's parent directory receives the log.
            if (!dir.isDirectory()) dir=dir.getParentFile();
            addFileHandler(dir,filter);
        }
    }

    private static void addFileHandler(final File dir, final LogConfig filter) throws SecurityException, IOException {
        // The file name is entry 5 used as a format pattern, with the current time rendered by the
        // date pattern in entry 4 as its argument.
        SimpleDateFormat sdf=new SimpleDateFormat(strings[4]);
        final String fname = String.format(strings[5], sdf.format(new Date()));
        final String path = new File(dir, fname).getPath();
        final Handler h = new FilteredFileHandler(path, false, filter);
        h.setEncoding(strings[6]);
        h.setFormatter(new ContextLogFormatter(filter, params));
        // Any earlier handler of the same class that holds the very same settings object is
        // dropped, so configuring twice with one config doesn't duplicate output.
        removeSameTypeHandlers((Configurable) h);
        getLogger().addHandler(h);
        // Replaying after attaching lets records logged before configuration reach the new
        // handler.
        flushBuffered();
    }

    private static void addUriHandler(final URI uri, final LogConfig filter) throws SecurityException, IOException {
        final Handler h = new RemoteLogHandler(uri, filter);
        h.setEncoding(strings[3]);
        h.setFormatter(new EncodedLogFormatter(filter, params));
        removeSameTypeHandlers((Configurable) h);
        getLogger().addHandler(h);
        flushBuffered();
    }

    /**
     * The exact runtime class is compared, so a subclass never counts as the same type; settings
     * are compared by reference, not equals.
     */
    private static synchronized void removeSameTypeHandlers(final Configurable h) {
        for (final Handler hh : getLogger().getHandlers())
            if (hh.getClass().equals(h.getClass()))
                if (hh instanceof Configurable && ((Configurable) hh).getSettings() == h.getSettings())
                    getLogger().removeHandler(hh);
    }

    /**
     * Only the first call does work, because bufferHandler is nulled at the end. That call re-logs
     * the buffered records through the logger so they reach the handlers now attached, then closes
     * the buffer.
     */
    public static synchronized void flushBuffered() {
        if (bufferHandler != null) {
            for (final Handler h : getLogger().getHandlers()) {
                if (h instanceof ListRecordHandler){
                    final List records = ((ListRecordHandler) h).getRecords();
                    // The buffer is removed before replay; otherwise each re-logged record would
                    // be captured by it again.
                    getLogger().removeHandler(h);
                    for (final LogRecord r : (List<LogRecord>) records)
                        getLogger().log(r);
                    h.close();
                }
            }
            bufferHandler = null;
        }
    }

    /**
     * The caller's event_code serves as the message pattern, and the event's code is its single
     * parameter.
     */
    public static void log(final Level level, final LogEvent event, final String event_code) {
        if (disabled) return;
        final String message = event_code;
        // Parameter slot 0 holds the code, which LogFilter casts to String when deciding whether
        // to keep the record.
        final Object[] parms = new Object[] { event.getCode() };
        getLogger().log(level, message, parms);
    }

    public static void log(final Level level, final LogEvent event) {
        if (disabled) return;
        // The message text is looked up by the enum constant's name instead of being taken from
        // the caller.
        final String message = pl.com.galmelix.crypto.engine.texts.SDKEventMessages.getMessage(event.name());
        final Object[] parms = new Object[] { event.getCode() };
        getLogger().log(level, message, parms);
    }


    private static final String[] strings;

    static {
        // Chunks are read from a packed source, where each chunk's length is the character
        // following the previous chunk. Every character is XORed with the key combined with a mask
        // that repeats every seven positions.
        final String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 4;
        int pos = -1;
        int key = 110;
        boolean secondPass = false;
        while (true) {
            pos++;
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // Once the first source is exhausted, the loop restarts on a second source with its
            // own key and first chunk length. It stops when that second source ends.
            if (secondPass) {
                break;
            }
            // switch to the second packed table
            packed = "";
            packedLength = "".length();
            chunkLength = 13;
            pos = -1;
            key = 93;
            secondPass = true;
        }
        // Logging starts enabled, with no logger, no params and an empty buffer that getLogger
        // attaches on first use.
        strings = decoded;
        disabled = false;
        logger = null;
        params = null;
        bufferHandler = new ListRecordHandler();
    }
}
