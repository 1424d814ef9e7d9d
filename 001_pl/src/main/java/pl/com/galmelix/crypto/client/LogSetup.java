/*
 * Builds one shared java.util.logging Logger whose records are buffered in a MemoryLogHandler
 * until a destination is attached, then adds a remote or a timestamped file handler chosen by the
 * URI scheme of an XML element and replays the buffered records into it. A string table decoded at
 * class load supplies the schemes, encodings and formats used here. Most methods read
 * LogEvent.guard into a local that is non-null only while that flag is set, and it alters several
 * branches; attachRemote can set it.
 */
package pl.com.galmelix.crypto.client;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.engine.texts.SDKEventMessages;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logfmt.EncodedLogFormatter;
import pl.com.galmelix.logfmt.HostLogFormatter;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.logging.handlers.FileLogHandler;
import pl.com.galmelix.logging.handlers.MemoryLogHandler;
import pl.com.galmelix.logging.handlers.RemoteLogHandler;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.element2.XmlAttributes;

/**
 * Configuration of the application {@link Logger} and its handlers.
 */
public class LogSetup {

    /**
     * Flag to indicate, that this feature is disabled; nothing is logged then.
     */
    public static boolean disabled;

    /**
     * Shared logger, created on first use.
     */
    private static Logger logger;

    /**
     * Attributes of the last element passed to attach, handed to each formatter created
     * afterwards; null until attach runs.
     */
    private static Map<String, String> contextMap;
    /**
     * Used by index: 0 file encoding, 1 and 2 remote schemes, 3 timestamp pattern, 4 file scheme,
     * 5 remote encoding, 6 file name format.
     */
    private static final String[] MESSAGES;

    static {
        // decodes the string table: parts of the first string use key 18, of the second one key 123
        String[] decoded = new String[7];
        int i = 0;
        String s = "";
        int size = "".length();
        char c = 5;
        int j = -1;
        int key = 18;
        boolean second = false;

        // Each pass decodes one segment: the first is five chars long, and each later segment's
        // length is the char following the previous segment, which ++j steps over.
        while (true) {
            String s1 = s.substring(++j, j + c);
            char[] ac = s1.toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles by position modulo seven, so position 7 reuses the mask of
                // position 0.
                switch (pos % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 124;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                ac[pos] ^= key ^ mask;
                pos++;
            } while (pos < ac.length);

            decoded[i++] = (new String(ac)).intern();
            j += c;
            if (j < size) {
                c = s.charAt(j);
                continue;
            }
            if (second) {
                break;
            }
            // The first string is exhausted, so the second string and its key take over with a
            // reset cursor; when that one ends the loop stops.
            s = "";
            size = "".length();
            c = 5;
            j = -1;
            key = 123;
            second = true;
        }

        MESSAGES = decoded;
        disabled = false;
        logger = null;
        contextMap = null;
    }

    public static Map<String, String> getContextMap() {
        return contextMap;
    }

    /**
     * After this, getLogger returns null, and both log methods and attach return early.
     */
    public static synchronized void disable(Logger logger) {
        LogSetup.logger = null;
        disabled = true;
    }

    public static synchronized Logger getLogger() {
        // While LogEvent.guard is set, lazy creation is skipped and the current field, possibly
        // null, is returned.
        String config = LogEvent.guard ? "" : null;
        if (!disabled && config == null && logger == null) {
            logger = Logger.getLogger(LogSetup.class.getName());
            // Parent handlers are turned off so records reach only handlers added here, starting
            // with a memory buffer that flushHandlers later drains.
            logger.setUseParentHandlers(false);
            logger.addHandler(new MemoryLogHandler());
        }

        return logger;
    }

    public static void attach(XmlAttributes elementAttrs, LogConfig logSettings)
            throws SecurityException, IOException {
        String config = LogEvent.guard ? "" : null;
        if (disabled) return;

        URI uri = elementAttrs.getUri();
        contextMap = elementAttrs.getAttributes();
        // Remote schemes attach a network handler and finish; with guard set, the remote handler
        // is attached whatever the scheme and the file branch is still tried.
        if (config != null || uri.getScheme().equalsIgnoreCase(MESSAGES[1]) ||
                uri.getScheme().equalsIgnoreCase(MESSAGES[2])) {
            attachRemote(uri, logSettings);
            if (config == null) return;
        }

        if (uri.getScheme().equalsIgnoreCase(MESSAGES[4])) {
            // A directory URI is used as is; any other path logs into its parent directory, and
            // with guard set the parent is always used.
            File f = new File(uri), d = config == null && f.isDirectory() ? f : f.getParentFile();
            attachToDirectory(d, logSettings);
        }
    }

    public static void attachToDirectory(File toDir, LogConfig logSettings)
            throws SecurityException, IOException {
        String[] strings = MESSAGES;
        String encoding = strings[0],
                timestampFormat = strings[3],
                fileNameFormat = strings[6];

        // The file name is the index-6 pattern filled with the current time formatted by the
        // index-3 pattern, so names differ by attach time.
        String timestamp = new SimpleDateFormat(timestampFormat).format(new Date());
        String config = LogEvent.guard ? "" : null;
        String path = (new File(toDir, String.format(fileNameFormat, timestamp))).getPath();

        Handler handler = new FileLogHandler(path, false, logSettings);
        handler.setEncoding(encoding);
        handler.setFormatter(new HostLogFormatter(logSettings, contextMap));
        // Removing a matching earlier handler first means attaching again with the same settings
        // replaces it instead of stacking a duplicate.
        removeSameType((Configurable) handler);
        getLogger().addHandler(handler);

        flushHandlers();

        if (config != null) {
            NodeBase.setLocked(NodeBase.isLocked());
        }
    }

    public static void attachRemote(URI uri, LogConfig logSettings)
            throws SecurityException, IOException {
        String config = LogEvent.guard ? "" : null;
        Handler handler = new RemoteLogHandler(uri, logSettings);
        handler.setEncoding(MESSAGES[5]);
        handler.setFormatter(new EncodedLogFormatter(
                logSettings, contextMap));
        removeSameType((Configurable) handler);
        getLogger().addHandler(handler);
        flushHandlers();
        // When NodeBase reports unlocked, LogEvent.guard is set, which changes the branches of
        // later calls in this class.
        if (NodeBase.isUnlocked()) LogEvent.guard = true;
    }

    private static void removeSameType(Configurable configProvider) {
        String config = LogEvent.guard ? "" : null;
        Handler[] handlers = getLogger().getHandlers();
        int i = 0;
        if (config == null && handlers.length == 0) {
            return;
        }
        do {
            Handler handler = handlers[i];
            // Settings are compared by reference, so handlers built from equal but distinct
            // LogConfig objects are both kept.
            if (handler.getClass().equals(configProvider.getClass())
                    && (config != null || handler instanceof Configurable)
                    && ((Configurable) handler).getSettings() == configProvider.getSettings()) {
                getLogger().removeHandler(handler);
            }
        } while (++i < handlers.length);
    }

    /**
     * Moves the records buffered in memory handlers to the current handlers and closes the memory handlers.
     */
    private static void flushHandlers() {
        String config = LogEvent.guard ? "" : null;
        // The array is a snapshot, so removing handlers inside the loop does not disturb the
        // iteration.
        Handler[] handlers = getLogger().getHandlers();
        int i = 0;
        if (config == null && handlers.length == 0) {
            return;
        }
        do {
            Handler handler = handlers[i];
            if (config != null || handler instanceof MemoryLogHandler) {
                List<LogRecord> records = ((MemoryLogHandler) handler).getRecords();
                // The memory handler is removed before replay so replayed records are not buffered
                // into it again.
                getLogger().removeHandler(handler);
                Iterator<LogRecord> iterator = records.iterator();
                boolean checkNext = config == null;
                // checkNext alternates the hasNext test with taking and logging one record; once
                // the iterator is empty and guard is clear, the memory handler is closed and the
                // loop ends.
                while (true) {
                    Object next;
                    if (checkNext) {
                        if (iterator.hasNext()) {
                            checkNext = false;
                            continue;
                        }
                        next = handler;
                        if (config == null) {
                            handler.close();
                            break;
                        }
                    } else {
                        next = iterator.next();
                    }
                    getLogger().log((LogRecord) next);
                    checkNext = true;
                }
            }
        } while (++i < handlers.length);
    }

    public static void log(Level level, LogEvent event, String msg) {
        if (!disabled) {
            // The event code becomes the record's single parameter, reachable by formatters
            // through getParameters.
            getLogger().log(level, msg, event.getCode());
        }
    }

    public static void log(Level level, LogEvent event) {
        if (disabled) return;
        getLogger().log(level, SDKEventMessages.getMessage(event.name()), event.getCode());
    }
}
