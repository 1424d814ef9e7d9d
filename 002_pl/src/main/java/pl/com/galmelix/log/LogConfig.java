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
import pl.com.galmelix.logging.LogFormatter;
import pl.com.galmelix.logging.UrlEncodingLogFormatter;
import pl.com.galmelix.log.handler.ListRecordHandler;
import pl.com.galmelix.log.handler.FilteredFileHandler;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.log.handler.RemoteLogHandler;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.xml.tasks.LogParams;

/**
 * Class responsible for Java Logger configuration.
 * Doesn't allow to configure twice the same logger type.
 */
@SuppressWarnings("nls")
public class LogConfig {
	/**
	 * a Java logger.
	 */
	private static Logger logger;

	/**
	 * a buffer for storing log records prior to full logger
	 * configuration.
	 */
	private static ListRecordHandler bufferHandler;

	/**
	 * Map of string--string properties
	 */
	private static Map<String, String> properties;

	public static Map<String, String> getProperties() {
		return properties;
	}

	private static boolean disabled;

	public static synchronized void disable(final Logger logger) {
		LogConfig.logger = null;
		disabled = true;
	}

	public static synchronized Logger getLogger() {
		if (disabled) {
			return logger;
		}

		if (logger == null) {
			logger = Logger.getLogger(LogConfig.class.getName());
			logger.setUseParentHandlers(false);
			logger.addHandler(bufferHandler);
		}
		return logger;
	}

	public static void configure(final LogParams config,
		final pl.com.galmelix.logging.filter.LogConfig settings) throws SecurityException, IOException {
		if (disabled) {
			return;
		}

		URI uri = config.getLogURI();
		properties = config.getParams();
		if (uri.getScheme().equalsIgnoreCase(strings[5])
			|| uri.getScheme().equalsIgnoreCase(strings[0])) {
			addUriHandler(uri, settings);
		} else if (uri.getScheme().equalsIgnoreCase(strings[1])) {
			File dir = new File(uri);
			if (!dir.isDirectory()) {
				dir = dir.getParentFile();
			}
			addFileHandler(dir, settings);
		}
	}

	private static void addFileHandler(final File logDirectory, final pl.com.galmelix.logging.filter.LogConfig settings)
		throws SecurityException, IOException {
		String pattern = new SimpleDateFormat(strings[6]).format(new Date());
		pattern = String.format(strings[4], pattern);
		String logPath = new File(logDirectory, pattern).getPath();

		FilteredFileHandler frh = new FilteredFileHandler(logPath, false, settings);
		frh.setEncoding(strings[3]);
		frh.setFormatter(new LogFormatter(settings, properties));
		removeSimilarHandlers(frh);

		getLogger().addHandler(frh);

		flushBuffer();
	}

	private static void addUriHandler(final URI logDirectoryUri, final pl.com.galmelix.logging.filter.LogConfig settings)
		throws SecurityException, IOException {
		RemoteLogHandler nrh = new RemoteLogHandler(logDirectoryUri, settings);
		nrh.setEncoding(strings[2]);
		nrh.setFormatter(new UrlEncodingLogFormatter(settings, properties));
		removeSimilarHandlers(nrh);

		getLogger().addHandler(nrh);

		flushBuffer();
	}

	private static synchronized void removeSimilarHandlers(final Configurable sp) {
		for (Handler h : getLogger().getHandlers()) {
			if (h.getClass().equals(sp.getClass())
				&& h instanceof Configurable
				&& ((Configurable) h).getSettings() == sp.getSettings()) {

				getLogger().removeHandler(h);
			}
		}
	}

	public static synchronized void flushBuffer() {
		if (bufferHandler != null) {
			for (Handler h : getLogger().getHandlers()) {
				if (h instanceof ListRecordHandler) {
					List<LogRecord> buffer = ((ListRecordHandler) h).getRecords();
					getLogger().removeHandler(h);
					for (LogRecord r : buffer) {
						getLogger().log(r);
					}
					h.close();
				}
			}
			bufferHandler = null;
		}
	}

	public static void logFormatted(Level level, LogEvent event, final String pattern) {
		if (!disabled) {
			LogConfig.getLogger().log(level, pattern, new Object[] { event.getCode() });
		}
	}

	public static void logEvent(Level level, final LogEvent event) {
		if (!disabled) {
			String msg = SDKEventMessages.getMessage(event.name());
			LogConfig.getLogger().log(level, msg, new Object[] { event.getCode() });
		}
	}
	private static final String[] strings;
	// decodes the packed string table, then initializes the remaining static state
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		nextChunk: while (true) {
			int key = 66;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int k = 0;
				do {
					int mask;
					switch (k % 7) {
					case 0:
						mask = 18;
						break;
					case 1:
						mask = 2;
						break;
					case 2:
						mask = 41;
						break;
					case 3:
						mask = 110;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 103;
						break;
					default:
						mask = 88;
						break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
					k++;
				} while (k < chars.length);
				String value = new String(chars).intern();
				switch (mode) {
				case 0:
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						break;
					}
					strings = decoded;
					disabled = false;
					logger = null;
					properties = null;
					bufferHandler = new ListRecordHandler();
					break nextChunk;
				default:
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						continue nextChunk;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0004';
					pos = -1;
					break;
				}
				key = 113;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
	}
}
