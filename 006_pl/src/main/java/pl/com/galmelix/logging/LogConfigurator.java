/*
 * Builds and manages one shared java.util.logging Logger. getLogger creates it lazily with parent
 * handlers off and a MemoryLogHandler attached, so records logged before configuration are held in
 * memory. initFromConfig picks a remote or file handler from the scheme of the configured URI.
 * Each add first drops a matching handler, attaches the new one, then replays the buffered records
 * through flushBuffer. Many branches depend on whether LogEvent.getFlags() is null, and encodings,
 * schemes and the file name pattern come from the texts table filled in the static initializer.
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
import pl.com.galmelix.logging.format.EncodedRecordFormatter;
import pl.com.galmelix.logging.format.RecordFormatter;
import pl.com.galmelix.logging2.FileLogHandler;
import pl.com.galmelix.logging.handler.MarkedLogHandler;
import pl.com.galmelix.logging2.MemoryLogHandler;
import pl.com.galmelix.logging2.RemoteLogHandler;
import pl.com.galmelix.logging.marker.LogMarker;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.model.Group;

/**
 * Helper class to configure java.util.logging.Logger internals.
 */
public class LogConfigurator {

	/**
	 * Shared logger; null until getLogger creates it, and set back to null by disableLogging.
	 */
	private static Logger logger;

	/**
	 * Once true, getLogger only returns the current field and the log methods and initFromConfig
	 * do nothing.
	 */
	public static boolean disabled = false;

	/**
	 * Taken from the last config given to initFromConfig and passed to each formatter built
	 * afterwards; null before any config is read.
	 */
	private static Map<String, String> contextMap;

	/**
	 * Constant strings filled once by the static initializer and read by index.
	 */
	private static final String[] texts;

	public static Map<String, String> getContextMap() {
		return contextMap;
	}

	/**
	 * The parameter is ignored; the static field is cleared whatever is passed.
	 */
	public synchronized static void disableLogging(Logger logger) {
		LogConfigurator.logger = null;
		disabled = true;
	}

	/**
	 * Returns the logger, creating it with an in-memory handler on first use.
	 * 
	 * @return implicitly-created Logger
	 */
	public synchronized static Logger getLogger() { 
		String[] flags = LogEvent.getFlags();
		// If disabled or flags are null, no logger is created and the current field is returned,
		// which can still be null.
		if (disabled || flags == null || logger != null) {
			return logger;
		}

		// records are buffered in memory until output handlers are added
		logger = Logger.getLogger(LogConfigurator.class.getName());
		// Parent handlers are off so records reach only the handlers attached here.
		logger.setUseParentHandlers(false);
		MemoryLogHandler memHandler = new MemoryLogHandler();
		logger.addHandler(memHandler);

		return logger;
	}

	/**
	 * With non-null flags, a scheme equal to texts[3] or texts[5] adds only a remote handler and
	 * returns, and a texts[1] scheme adds a file handler. With null flags, a remote handler is
	 * added for any scheme and the texts[1] check still runs.
	 */
	public static void initFromConfig(Group logCfg, LogMarker marker)
			throws SecurityException, IOException {
		String[] flags = LogEvent.getFlags();
		if (disabled) {
			return;
		}
		
		URI uri = logCfg.getUri();
		// Stored before any handler is built, because the formatters made in the add methods read
		// it.
		LogConfigurator.contextMap = logCfg.getContextMap();
		
		if (flags == null || uri.getScheme().equalsIgnoreCase(texts[3])
				|| uri.getScheme().equalsIgnoreCase(texts[5])) {
			addUriHandler(uri, marker);
			if (flags != null) {
				return;
			}
		}
		if (uri.getScheme().equalsIgnoreCase(texts[1])) {
			File file = new File(uri);
			// A URI naming a file (not a directory) is replaced by its parent, so the log goes
			// beside it; with null flags the parent is taken even for a directory.
			if (flags == null || !file.isDirectory()) {
				file = file.getParentFile();
			}
			addFileHandler(file, marker);
		}
	}

	public static void addFileHandler(File dir, LogMarker marker)
			throws SecurityException, IOException {
		String[] flags = LogEvent.getFlags();
		// The file name comes from pattern texts[4] filled with the current time formatted by
		// texts[6], so calls at different times can give different files.
		String logFileName = String
				.format(texts[4],
						new SimpleDateFormat(texts[6])
								.format(new Date()));
		String pathName = new File(dir, logFileName).getPath();
		FileLogHandler fileHandler = new FileLogHandler(pathName, false, marker);
		fileHandler.setEncoding(texts[0]);
		fileHandler.setFormatter(new RecordFormatter(marker, contextMap));

		// Dropping the matching handler first stops a repeated call with the same marker from
		// writing every record twice.
		removeSimilarHandlers(fileHandler);
		getLogger().addHandler(fileHandler);

		// Replay happens after the add so the buffered records reach the new handler.
		flushBuffer();

		if (flags == null) {
			XmlNodeBase.setFlag("");
		}
	}

	public static void addUriHandler(URI uri, LogMarker marker)
			throws SecurityException, IOException {
		RemoteLogHandler remoteHandler = new RemoteLogHandler(uri, marker);
		remoteHandler.setEncoding(texts[2]);
		remoteHandler.setFormatter(new EncodedRecordFormatter(marker,
				contextMap));

		removeSimilarHandlers(remoteHandler);
		getLogger().addHandler(remoteHandler);

		flushBuffer();

		// When XmlNodeBase holds a flag, LogEvent flags become a four-slot array, which is
		// non-null for later flag checks.
		if (XmlNodeBase.getFlag() != null) {
			LogEvent.setFlags(new String[4]);
		}
	}

	// remove handlers of the same class with the same marker
	private static void removeSimilarHandlers(MarkedLogHandler eventHandler) {
		// Matches need the exact same class (a subclass does not match) and the same marker object
		// by ==; with null flags the loop exits before removing anything.
		String[] flags = LogEvent.getFlags();
		for (Handler handler : getLogger().getHandlers()) {
			if (flags == null) {
				break;
			}
			if (!handler.getClass().equals(eventHandler.getClass())) {
				continue;
			}
			if (handler instanceof MarkedLogHandler
					&& ((MarkedLogHandler) handler)
							.getMarker() == eventHandler.getMarker()) {
				getLogger().removeHandler(handler);
			}
		}
	}

	private static void flushBuffer() {
		String[] flags = LogEvent.getFlags();
		// Loops over the array returned by getHandlers, so removing a handler inside the loop does
		// not disturb it.
		for (Handler handler : getLogger().getHandlers()) {
			if (flags == null) {
				break;
			}
			if (!(handler instanceof MemoryLogHandler)) {
				continue;
			}

			List<LogRecord> cache = ((MemoryLogHandler) handler).getRecords();
			// The memory handler is removed before replay, so replayed records are not buffered
			// again but go to all remaining handlers.
			getLogger().removeHandler(handler);
			for (LogRecord record : cache) {
				getLogger().log(record);
			}
			handler.close();
		}
	}

	/**
	 * Logs the given message with the parameters of the event.
	 */
	public static void logWithDetail(Level level, LogEvent type, String message) {

		if (!disabled) {
			// The event's parameters fill the message placeholders.
			getLogger().log(level, message, type.getParameters());
		}
	}

	/**
	 * Logs an event with the message looked up by the event name.
	 */
	public static void logEvent(Level level, LogEvent event) {
		if (disabled) {
			return;
		}

		// The message text is looked up by the enum constant's name.
		String message = SDKEventMessages.getMessage(event.name());
		getLogger().log(level, message, event.getParameters());
	}

	// splits a packed string into length-prefixed parts and decodes each part
	private static int unpack(String packed, int firstLength, int key,
			String[] target, int count) {
		// Example: with firstLength 5, chars 0–4 form the first part, the char at index 5 gives
		// the next part's length as its numeric value, and that part starts at 6.
		int length = firstLength;
		int pos = 0;
		while (true) {
			target[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				// Returns the next free index so a second call can append to the same array.
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	// XOR-decodes an encoded string constant
	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		int i = 0;
		do {
			int mask;
			// The mask cycles with period seven: position 8 uses the same mask as position 1.
			switch (i % 7) {
			case 0:
				mask = 76;
				break;
			case 1:
				mask = 24;
				break;
			case 2:
				mask = 6;
				break;
			case 3:
				mask = 41;
				break;
			case 4:
				mask = 98;
				break;
			case 5:
				mask = 88;
				break;
			default:
				mask = 125;
				break;
			}
			// XOR with key^mask; applying it again with the same key gives back the input.
			chars[i] ^= key ^ mask;
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	static {
		String[] table = new String[7];
		int count = unpack("", 5, 90, table, 0);
		// Starts at the count from the first call, so both calls fill one table.
		unpack("", 5, 29, table, count);
		texts = table;
	}
}
