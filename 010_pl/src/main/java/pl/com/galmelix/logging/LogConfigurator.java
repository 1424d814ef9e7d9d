package pl.com.galmelix.logging;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.logging.handler.HttpLogHandler;
import pl.com.galmelix.logging.handler.LogFileHandler;
import pl.com.galmelix.logging.handler.MemoryLogHandler;
import pl.com.galmelix.logging2.LogFormatter;
import pl.com.galmelix.logging2.UrlEncodedLogFormatter;
import pl.com.galmelix.crypto.engine.texts.SDKEventMessages;
import pl.com.galmelix.xml.tasks.LogParams;

/**
 * Konfiguracja logowania.
 */
public class LogConfigurator {
	/**
	 * Czy logowanie jest wylaczone. Wartosc ustawiana na mocy
	 * {@link #disable(Logger)}.
	 */
	public static boolean disabled = false;

	private static Logger logger = null;

	private static Map<String, String> attributes;

	private static final String[] decodedStrings;

	/**
	 * Wylacza logowanie.
	 * 
	 * @param logger2
	 *        nieuzywany
	 */
	public static synchronized void disable(Logger logger2) {
		logger = null;
		disabled = true;
	}

	/**
	 * Daje Logger skonfigurowany przez
	 * {@link #configure(LogParams, LogConfig)}.
	 * 
	 * @return skonfigurowany {@link Logger}, lub domyslny, z {@link MemoryLogHandler} jesli nie
	 *         skonfigurowano
	 */
	public static synchronized Logger getLogger() {
		if( disabled ) return logger;
		if( logger == null ) {
			logger = Logger.getLogger(LogConfigurator.class.getName());
			logger.setUseParentHandlers(false);
			logger.addHandler(new MemoryLogHandler());
		}
		return logger;
	}

	/**
	 * @return mapa atrybutow z konfiguracji logowania
	 */
	public static Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Konfiguruje logowanie zdarzen, przekazujac bufforowane logi
	 * 
	 * @param logConfig
	 *        element konfiguracji
	 * @param logMarker
	 *        znacznik przekazywany handlerom i formaterom
	 * @throws IOException
	 *         w razie nieudanej operacji
	 * @throws SecurityException
	 *         w razie zabezpieczen
	 */
	public static void configure(LogParams logConfig, LogConfig logMarker) throws SecurityException,
			IOException {
		if( disabled ) return;
		URI loggerUri = logConfig.getLogURI();

		attributes = logConfig.getParams();

		if( loggerUri.getScheme().equalsIgnoreCase(decodedStrings[1]) //
				|| loggerUri.getScheme().equalsIgnoreCase(decodedStrings[0]) ) {
			addUriHandler(loggerUri, logMarker);
		} else if( loggerUri.getScheme().equalsIgnoreCase(decodedStrings[3]) ) {
			File logDir = new File(loggerUri);
			// dla pliku uzywany jest jego katalog
			if( !logDir.isDirectory()) {
				logDir = logDir.getParentFile();
			}
			addFileHandler(logDir, logMarker);
		}
	}

	/**
	 * Dodaje {@link LogFileHandler}
	 * 
	 * @param loggerDir
	 *        Katalog wyjsciowy dla pliku logu
	 * @param logMarker
	 *        znacznik przekazywany handlerowi i formaterowi
	 * @throws SecurityException
	 * @throws IOException
	 */
	public static void addFileHandler(File loggerDir, LogConfig logMarker) throws SecurityException,
			IOException {
		// Format do okreslenia daty w nazwie pliku
		String tstamp = new SimpleDateFormat(decodedStrings[4]).format(new Date());
		String logFileName = String.format(decodedStrings[5], tstamp);
		File logFile = new File(loggerDir, logFileName);

		Handler fileLogHandler = new LogFileHandler(logFile.getPath(), false, logMarker);
		fileLogHandler.setEncoding(decodedStrings[6]);
		Formatter fileFormatter = new LogFormatter(logMarker, attributes);
		fileLogHandler.setFormatter(fileFormatter);

		removeSameTypeHandlers((Configurable) fileLogHandler);

		getLogger().addHandler(fileLogHandler);
		// wysylanie bufforowanego logu do wszystkich skonfigurowanych hadnlerow
		flushBuffered();
	}

	/**
	 * Dodaje {@link HttpLogHandler} logow na URI.
	 * 
	 * @param loggerURI
	 *        docelowe URI
	 * @param logMarker
	 *        znacznik przekazywany handlerowi i formaterowi
	 * @throws SecurityException
	 * @throws IOException
	 */
	public static void addUriHandler(URI loggerURI, LogConfig logMarker) throws SecurityException,
			IOException {
		Handler handler = new HttpLogHandler(loggerURI, logMarker);
		handler.setEncoding(decodedStrings[2]);
		Formatter formaterEnc = new UrlEncodedLogFormatter(logMarker, attributes);
		handler.setFormatter(formaterEnc);

		// handler tego typu moze byc tylko jeden...
		removeSameTypeHandlers((Configurable) handler);

		getLogger().addHandler(handler);

		// wysylanie bufforowanego logu do wszystkich skonfigurowanych hadnlerow
		flushBuffered();
	}

	/**
	 * Usuwa wszystkie handlery tej samej klasy i tego samego typu
	 * 
	 * @param newHandler
	 *        nowy handler
	 */
	private static void removeSameTypeHandlers(Configurable newHandler) {
		Logger logger = getLogger();
		for (Handler handler : logger.getHandlers()) {
			if( handler.getClass().equals(newHandler.getClass())
					&& //
					(handler instanceof Configurable
							&& ((Configurable) handler).getSettings() == newHandler.getSettings()) ) {
				logger.removeHandler(handler);
			}
		}
	}

	/**
	 * Przekazuje bufforowane logi do loggera i usuwa bufforujace handlery.
	 */
	private static void flushBuffered() {
		Logger logger = getLogger();
		List<LogRecord> records = null;
		for (Handler handler : logger.getHandlers()) {
			if( handler instanceof MemoryLogHandler ) {
				MemoryLogHandler bufferingHandler = (MemoryLogHandler) handler;
				records = bufferingHandler.getRecords();
				getLogger().removeHandler(handler);
				for (LogRecord logRecord : records) {
					getLogger().log(logRecord);
				}
				handler.close();
			}
		}
	}

	public static void logMessage(Level level, LogEvent logEvent, String message) {
		if (!disabled)
			getLogger().log(level, message, logEvent.getCode());
	}

	public static void logEvent(Level level, LogEvent logEvent) {
		if (!disabled) {
			String msg = SDKEventMessages.getMessage(logEvent.name());
			getLogger().log(level, msg, logEvent.getCode());
		}
	}

	static {
		final String[] decoded = new String[7];
		int decodedIndex = 0;
		String encodedString = "";
		int encodedLength = encodedString.length();
		int chunkLength = '\u0005';
		int position = -1;
		int key = 60;
		boolean secondPart = false;
		while (true) {
			position++;
			String chunk = encodedString.substring(position, position + chunkLength);
			char[] chunkChars = chunk.toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch(charIndex % 7) {
					case 0: mask = 93; break;
					case 1: mask = 81; break;
					case 2: mask = 100; break;
					case 3: mask = 36; break;
					case 4: mask = 80; break;
					case 5: mask = 115; break;
					default: mask = 41; break;
				}
				chunkChars[charIndex] = (char)(chunkChars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chunkChars.length);
			decoded[decodedIndex++] = new String(chunkChars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				// kazdy kolejny fragment poprzedza znak z jego dlugoscia
				chunkLength = encodedString.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			encodedString = "";
			encodedLength = encodedString.length();
			chunkLength = '\r';
			position = -1;
			key = 102;
			secondPart = true;
		}
		decodedStrings = decoded;
	}
}
