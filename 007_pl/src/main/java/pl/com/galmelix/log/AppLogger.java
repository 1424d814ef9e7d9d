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

import pl.com.galmelix.crypto.engine.texts.SDKEventMessages;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.EncodedLogFormatter;
import pl.com.galmelix.logging.PlainLogFormatter;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.log.handlers.LogFileHandler;
import pl.com.galmelix.log.handlers.RecordCollectingHandler;
import pl.com.galmelix.log.handlers.UrlLogHandler;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.tasks.LogParams;

public class AppLogger {
    private static final String[] texts;
    public static boolean disabled = false;
    private static Logger logger = null;
    private static Map<String, String> properties = null;

    static {
        String[] decoded = new String[7];
        int count = 0;
        // Encoded texts are stored as chunks, each followed by the length of the next one
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u000f';
        int index = -1;
        while (true) {
            index++;
            decoded[count++] = decodeText(encoded.substring(index, index + chunkLength), 11);
            index += chunkLength;
            if (index >= length) break;
            chunkLength = encoded.charAt(index);
        }
        encoded = "";
        length = "".length();
        chunkLength = '\u0005';
        index = -1;
        while (true) {
            index++;
            decoded[count++] = decodeText(encoded.substring(index, index + chunkLength), 119);
            index += chunkLength;
            if (index >= length) break;
            chunkLength = encoded.charAt(index);
        }
        texts = decoded;
    }

    private static String decodeText(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int q = 0;
        do {
            int mask;
            switch (q % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 38;
                    break;
                case 4:
                    mask = 99;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[q] = (char) (chars[q] ^ (key ^ mask));
            q++;
        } while (q < chars.length);
        return new String(chars).intern();
    }

    public static Map<String, String> getProperties() {
        return properties;
    }

    public static synchronized void setLogger(Logger logger) {
        AppLogger.logger = null;
        disabled = true;
    }

    public static synchronized Logger getLogger() {
        int i = LogEvent.getMode();
        if (!disabled) {
            if (i != 0 && logger == null) {
                logger = Logger.getLogger(AppLogger.class.getName());
                logger.setUseParentHandlers(false);
                logger.addHandler(new RecordCollectingHandler());
            }
        }
        return logger;
    }

    public static void configure(LogParams configSource, LogConfig logConfig) throws SecurityException, IOException {
        int i = LogEvent.getMode();
        if (disabled) return;

        URI uri = configSource.getLogURI();
        properties = configSource.getParams();

        if (i == 0 || uri.getScheme().equalsIgnoreCase(texts[2]) ||
                uri.getScheme().equalsIgnoreCase(texts[5])) {
            addUriHandler(uri, logConfig);
            if (i != 0) return;
        }
        if (uri.getScheme().equalsIgnoreCase(texts[6])) {
            File file;
            if (i != 0 && new File(uri).isDirectory()) {
                file = new File(uri);
            } else {
                file = new File(uri).getParentFile();
            }
            addFileHandler(file, logConfig);
        }
    }

    public static void addFileHandler(File directory, LogConfig logConfig) throws SecurityException, IOException {
        int i = LogEvent.getMode();
        String timestamp = new SimpleDateFormat(texts[0]).format(new Date());
        String path = new File(directory, String.format(texts[3], new Object[]{timestamp})).getPath();
        LogFileHandler handler = new LogFileHandler(path, false, logConfig);
        handler.setEncoding(texts[4]);
        handler.setFormatter(new PlainLogFormatter(logConfig, properties));

        removeSimilarHandlers(handler);
        getLogger().addHandler(handler);
        flushMemoryHandlers();
        if (i == 0) {
            XmlNodeBase.setContext("");
        }
    }

    public static void addUriHandler(URI uri, LogConfig logConfig) throws SecurityException, IOException {
        int i = LogEvent.getMode();
        UrlLogHandler handler = new UrlLogHandler(uri, logConfig);
        handler.setEncoding(texts[1]);
        handler.setFormatter(new EncodedLogFormatter(logConfig, properties));

        removeSimilarHandlers(handler);
        getLogger().addHandler(handler);
        flushMemoryHandlers();

        if (XmlNodeBase.getContext() == null) {
            LogEvent.setState(++i);
        }
    }

    private static void removeSimilarHandlers(Configurable appHandler) {
        int i = LogEvent.getState();
        Handler[] handlers = getLogger().getHandlers();
        for (Handler handler : handlers) {
            if (i != 0) break;
            if (handler.getClass().equals(appHandler.getClass()) &&
                    handler instanceof Configurable &&
                    ((Configurable) handler).getSettings() == appHandler.getSettings()) {
                getLogger().removeHandler(handler);
            }
        }
    }

    private static void flushMemoryHandlers() {
        Handler[] handlers = getLogger().getHandlers();
        int i = LogEvent.getMode();
        for (Handler handler : handlers) {
            if (i == 0) break;
            if (handler instanceof RecordCollectingHandler) {
                List<LogRecord> records = ((RecordCollectingHandler) handler).getRecords();
                getLogger().removeHandler(handler);

                for (LogRecord record : records) {
                    getLogger().log(record);
                }
                handler.close();
            }
        }
    }

    public static void logWithMessage(Level level, LogEvent event, String message) {
        if (!disabled) {
            getLogger().log(level, message, event.getCode());
        }
    }

    public static void logEvent(Level level, LogEvent event) {
        if (!disabled) {
            getLogger().log(level, SDKEventMessages.getMessage(event.name()), event.getCode());
        }
    }
}
