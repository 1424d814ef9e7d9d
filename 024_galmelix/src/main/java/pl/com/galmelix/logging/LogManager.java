/*
 * LogManager owns one static JDK logger that sends records to an in-memory buffer until attach
 * connects a real destination. attach picks a URI handler or a file handler from the location's
 * scheme. It first removes any handler of the same class and policy, then replays the buffered
 * records into the new handler. After reset, logging stays off for the life of the class. The
 * logger, buffer and options are shared statics, and most of the methods that change them are
 * synchronized.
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
import pl.com.galmelix.logging.config.LogConfig;
import pl.com.galmelix.logging2.ContextLogFormatter;
import pl.com.galmelix.logging2.EncodedLogFormatter;
import pl.com.galmelix.logging3.LogFileHandler;
import pl.com.galmelix.logging3.LogHandler;
import pl.com.galmelix.logging3.RecordListHandler;
import pl.com.galmelix.logging.handlers.UriLogHandler;
import pl.com.galmelix.xml.crypto.ConfigLocator;

public class LogManager {

	/**
	 * Set once logging is switched off by calling {@linkplain #reset(Logger)}.
	 */
	private static boolean disabled;


	/**
	 * The SDK logger, created on first use.
	 */
	private static Logger logger;
	

	private static Map<String,String> options;
	
	public static Map<String,String> getOptions() {
		return options;
	}

	public static synchronized void reset(Logger log) {
		LogManager.logger = null;
		disabled = true;
	}

	/** Texts for the log file name, encodings and URI schemes, stored packed. */
	private static final String[] texts;
	static {
		// The packed data is read as parts: the first has a fixed length, and each later part is
		// preceded by one char giving its length. Once one block is used up, a second block with
		// its own first length and key is read, and the loop then ends.
		String[] unpacked = new String[7];
		int count = 0;
		String packed = "";
		int partLength = 5;
		int key = 44;
		boolean lastBlock = false;
		int pos = 0;
		while (true) {
			unpacked[count++] = unpack(packed.substring(pos, pos + partLength), key);
			pos += partLength;
			if (pos < packed.length()) {
				partLength = packed.charAt(pos);
				pos++;
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			partLength = 4;
			key = 126;
			pos = 0;
			lastBlock = true;
		}
		texts = unpacked;
	}

	/** Reverses the XOR packing of one text, mixing the key with a 7-entry mask. */
	private static String unpack(String part, int key) {
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			// The mask cycles every seven chars, so index 7 uses the same entry as index 0.
			int mask;
			switch (i % 7) {
			case 0:
				mask = 58;
				break;
			case 1:
				mask = 54;
				break;
			case 2:
				mask = 69;
				break;
			case 3:
				mask = 49;
				break;
			case 4:
				mask = 102;
				break;
			case 5:
				mask = 35;
				break;
			default:
				mask = 125;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		// The result is interned so equal texts share one String instance.
		return new String(chars).intern();
	}
	
	public static synchronized java.util.logging.Logger getLogger() {
		boolean abort = LogEvent.shouldAbort();
		if (disabled) {
			return logger;
		}
		// Once a logger exists it is reused, and while an abort is signalled none is created.
		if (abort || logger != null) {
			return logger;
		}
		/* Until configuration file is found, use buffer handler. */
		logger = java.util.logging.Logger.getLogger(LogManager.class
				.getName());
		// Parent handlers are turned off so buffered records do not also reach the root logger's
		// handlers.
		logger.setUseParentHandlers(false);
		logger.addHandler(bufferHandler);
		return logger;
	}

	/**
	 * Attaches a log handler for the location's URI.
	 * 
	 * @param configLocator
	 *            locator of the log destination and options
	 * @param config
	 *            logging configuration
	 * @throws SecurityException
	 *             see {@linkplain Logger#addHandler(Handler)}
	 * @throws IOException
	 *             if the log handler cannot be created
	 */
	public static void attach(ConfigLocator configLocator,LogConfig config)
			throws SecurityException, IOException {
		if (disabled) {
			return;
		}
		URI uri = configLocator.getUri();
		// Options are stored before any handler is built, because both formatters read them.
		LogManager.options = configLocator.getOptions();
		// Scheme checks ignore case. Any scheme that matches none of the three texts attaches
		// nothing, and records stay in the buffer.
		if (uri.getScheme().equalsIgnoreCase(texts[5])
				|| uri.getScheme().equalsIgnoreCase(texts[0])) {
			attachUriHandler(uri,config);
		} else if (uri.getScheme().equalsIgnoreCase(texts[1])) {
	        File path=new File(uri);
	        // A URI that names a file is treated as naming that file's folder, so the log is
	        // written beside it.
	        if(!path.isDirectory()) {
	            path=path.getParentFile();
	        }
			attachFileHandler(path,config);
		}
	}

	private static void attachFileHandler(File path,LogConfig config) throws SecurityException,
			IOException {
		// The file name is built by formatting the current date and putting it into the name
		// pattern, so each start-up date gives a different file.
		String dateString = new SimpleDateFormat(texts[4]).format(new Date());
		String fileName= String.format(texts[3], dateString);
		fileName=new File(path,fileName).getPath();
		Handler handler = new LogFileHandler(fileName, false,config);
		handler.setEncoding(texts[2]);
		handler.setFormatter(new ContextLogFormatter(config,options));
		// Replaces an earlier handler of the same kind, so calling attach again does not duplicate
		// output.
		removeHandlersOfType((LogHandler) handler);

		getLogger().addHandler(handler);
		// Replays records logged before attach into the handler that was just added.
		flushBuffer();
	}

	private static void attachUriHandler(URI uri, LogConfig config)
			throws SecurityException, IOException {
		Handler handler = new UriLogHandler(uri,config);
		handler.setEncoding(texts[6]);
		handler.setFormatter(new EncodedLogFormatter(config,LogManager.getOptions()));
		removeHandlersOfType((LogHandler) handler);

		getLogger().addHandler(handler);
		flushBuffer();
	}

	/**
	 * Removes attached handlers of the same class and policy as the given one.
	 */
	private static synchronized void removeHandlersOfType(LogHandler handler) {
		boolean abort = LogEvent.shouldAbort();
		// getHandlers returns an array, so removing handlers during this loop does not affect the
		// iteration.
		for (Handler next : getLogger().getHandlers()) {
			boolean remove;
			remove = next.getClass().equals(handler.getClass());
			if (abort)
				break;
			if (remove) {
				remove = next instanceof LogHandler;
				if (abort)
					break;
				if (remove) {
					// Only handlers with both the same class and the same policy are removed, so a
					// handler with a different policy stays attached.
					remove = ((LogHandler) next).getPolicy() == handler.getPolicy();
					if (abort)
						break;
					if (remove) {
						getLogger().removeHandler(next);
					}
				}
			}
		}
	}
	
	private static RecordListHandler bufferHandler = new RecordListHandler();

	/**
	 * Flushes buffered records to one or more configured log handlers.
	 */
	public static synchronized void flushBuffer() {
		boolean abort = LogEvent.shouldAbort();
		// Only the first completed call does any work, because the buffer field is cleared at the
		// end.
		if (bufferHandler != null) {
			for (Handler handler : getLogger().getHandlers()) {
				// If an abort is signalled and the logger has handlers, the method returns before
				// clearing the buffer field, so a later call can flush again.
				if (abort)
					return;
				if (abort)
					break;
				if (handler instanceof RecordListHandler) {
					final List<LogRecord> records = ((RecordListHandler) handler)
							.getRecords();
					// The buffer is removed before the replay, so the replayed records are not
					// buffered a second time.
					getLogger().removeHandler(handler);
					for (LogRecord rec : records) {
						getLogger().log(rec);
						if (abort)
							break;
					}
					handler.close();
				}
			}
			bufferHandler = null;
		}
	}

	public static void logWithMessage(Level level, LogEvent event, String msg) {
		if (!disabled) {
			// The event's arguments fill the placeholders in the message text.
			getLogger().log(level, msg, event.getArguments());
		}
	}

	public static void logEvent(Level level, LogEvent event) {
		if (!disabled) {
			// The message text is looked up by the event's constant name.
			String msg = SDKEventMessages.getMessage(event.name());
			getLogger().log(level, msg, event.getArguments());
		}
	}
}
