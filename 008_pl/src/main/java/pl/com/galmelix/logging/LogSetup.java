/*
 * Sets up one java.util.logging Logger for the library. Records logged early are held in a memory
 * handler; init then picks a network or file handler from the log URI's scheme and replays the
 * held records into it. getLogger creates the logger lazily and cuts it off from parent handlers.
 * The disabled flag, logger, params and memory handler are shared static state. The params that
 * init stores are passed to the formatters of handlers added afterwards.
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
import pl.com.galmelix.logging2.EncodedLogFormatter;
import pl.com.galmelix.logging2.HostLogFormatter;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.logging.handler.HttpLogHandler;
import pl.com.galmelix.logging.handler.LogFileHandler;
import pl.com.galmelix.logging.handler.MemoryLogHandler;
import pl.com.galmelix.xml.tasks.LogParams;

public class LogSetup {
    
    /**
     * Filled once by the static initializer below. The first block fills indices from 0, and the
     * second continues at the index the first returns.
     */
    private static final String[] STRINGS = new String[7];
    
    // The string table is stored encoded as two length-prefixed blocks.
    static {
        int index = decodeBlock("", 5, 110, 0);
        decodeBlock("", 13, 72, index);
    }
    
    private static boolean disabled;
    private static Logger logger;
    private static Map<String,String> params;
    // Collects records logged before the real handlers are installed.
    private static MemoryLogHandler memoryHandler = new MemoryLogHandler();
    
    /**
     * Splits data into chunks and decodes each into the next slot, returning the next free index
     * so that blocks can be chained. Only the first length is passed in; each later length is the
     * char just before its chunk. For example, with firstLength 5, chars 0 to 4 form one string,
     * the char at 5 gives the next length, and that chunk starts at 6.
     */
    private static int decodeBlock(final String data, final int firstLength, final int key, int index) {
        int position = 0;
        int length = firstLength;
        while (true) {
            STRINGS[index++] = decodeChunk(data.substring(position, position + length), key);
            position += length;
            if (position >= data.length()) return index;
            length = data.charAt(position);
            position++;
        }
    }
    
    /**
     * XORs each char with key combined with a position value that repeats every seven chars.
     */
    private static String decodeChunk(final String chunk, final int key) {
        final char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (key ^ chunkKey(i)));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
    
    private static int chunkKey(final int i) {
        switch (i % 7) {
            case 0: return 62;
            case 1: return 107;
            case 2: return 6;
            case 3: return 49;
            case 4: return 33;
            case 5: return 110;
            default: return 108;
        }
    }
    
    public static Map<String,String> getParams() {
        return params;
    }
    
    /**
     * Nothing in this class sets disabled back to false, so once this runs, init and log return
     * early and getLogger returns null.
     */
    public synchronized static void disableLogger(final Logger logger) {
        LogSetup.logger = null;
        disabled = true;
    }
    
    /**
     * Turning off parent handlers keeps records from also reaching the root logger's handlers.
     * Until a real handler is installed, records go only to the memory buffer.
     */
    public synchronized static Logger getLogger() {
        if(disabled) return logger;
        if(logger == null) {
            logger = Logger.getLogger(LogSetup.class.getName());
            logger.setUseParentHandlers(false);
            logger.addHandler(memoryHandler);
        }
        return logger;
    }
    
    /**
     * The scheme is matched without regard to case: two values select the HTTP handler and a third
     * selects the file handler. For any other scheme no handler is added, and records stay
     * buffered in memory.
     */
    public static void init(final LogParams logParams, final LogConfig logConfig) throws SecurityException, IOException {
        if(disabled) return;
        final URI logURI = logParams.getLogURI();
        params = logParams.getParams();
        if( logURI.getScheme().equalsIgnoreCase(STRINGS[3]) || logURI.getScheme().equalsIgnoreCase(STRINGS[4]) ) {
            addUriHandler(logURI, logConfig);
        } else if(logURI.getScheme().equalsIgnoreCase(STRINGS[6])) {
            final File file0 = new File(logURI);
            // If the URI names a file rather than a directory, its parent directory is used
            // instead.
            final File file = (file0.isDirectory()) ? file0 : file0.getParentFile();
            addFileHandler(file, logConfig);
        }
    }
    
    private static void addFileHandler(final File directory, final LogConfig logConfig) throws SecurityException, IOException {
        // The file name comes from the current time, formatted with a date pattern and put into a
        // name template.
        final String loggerName = new SimpleDateFormat(STRINGS[2]).format(new Date());
        final String fileName = String.format(STRINGS[5], loggerName);
        final String logFileName = new File(directory, fileName).getPath();
        Handler fileHandler = new LogFileHandler(logFileName, false, logConfig);
        fileHandler.setEncoding(STRINGS[1]);
        fileHandler.setFormatter(new HostLogFormatter(logConfig, params));
        // Drops any earlier handler of the same class that shares these settings, so that calling
        // init again does not write each record twice.
        removeHandlersOfType((Configurable)fileHandler);
        getLogger().addHandler(fileHandler);
        flushMemoryHandler();
    }
    
    private static void addUriHandler(final URI uri, final LogConfig logConfig) throws SecurityException, IOException {
        Handler uriHandler = new HttpLogHandler(uri, logConfig);
        uriHandler.setEncoding(STRINGS[0]);
        uriHandler.setFormatter(new EncodedLogFormatter(logConfig, params));
        removeHandlersOfType((Configurable)uriHandler);
        getLogger().addHandler(uriHandler);
        flushMemoryHandler();
    }
    
    /**
     * Settings are compared by reference, so a handler whose settings are equal but a separate
     * object is kept.
     */
    private synchronized static void removeHandlersOfType(final Configurable newHandler) {
        Handler[] handlers = getLogger().getHandlers();
        for(Handler handler : handlers)
            if( 
                handler.getClass().equals(newHandler.getClass()) && 
                (handler instanceof Configurable) && 
                ((Configurable)handler).getSettings() == newHandler.getSettings()
            ) 
                getLogger().removeHandler(handler); 
    }
    
    public synchronized static void flushMemoryHandler() {
        // The field is set to null after the first flush, so later calls do nothing.
        if(memoryHandler == null) return;
        for(Handler handler : getLogger().getHandlers()) {
            if(!(handler instanceof MemoryLogHandler)) continue;
            final List<LogRecord> records = ((MemoryLogHandler)handler).getRecords();
            // The buffer is removed before replay so that replayed records are not captured again.
            getLogger().removeHandler(handler);
            for(LogRecord record : records)
                getLogger().log(record);
            handler.close();
        }
        memoryHandler = null;
    }
    
    public static void log(Level level, LogEvent lm, String msg) {
        if(disabled) return;
        // The event code is passed as the record's single parameter.
        getLogger().log(
            level, 
            msg, 
            lm.getCode()
        );
    }
    
    public static void log(Level level, LogEvent lm) {
        if(disabled) return;
        // The message text is looked up by the event constant's name.
        final String msg = SDKEventMessages.getMessage(lm.name());
        getLogger().log(
            level, 
            msg, 
            lm.getCode()
        );
    }
}
