package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.xml.NodeBase;

/**
 * Obsluga dziennika logowania
 * 
 */
public class Log {
	private static ILogger logger = null;
	private static ILogger fallbackLogger = null;

	/**
	 * @param logger
	 *            the logger to set
	 */
	public static void setLogger(ILogger logger) {
		Log.logger = logger;
	}

	/**
	 * @param fallbackLogger
	 *            the fallbackLogger to set
	 */
	public static void setFallbackLogger(ILogger fallbackLogger) {
		Log.fallbackLogger = fallbackLogger;
	}

	public static void log(String message) {
		NodeBase[] entries = EngineException.getEntries();
		ILogger logger = Log.logger;

		if (entries == null) {
			if (logger != null)
				Log.logger.write(message);
			logger = fallbackLogger;
		}

		if (entries == null) {
			if (logger == null)
				return;
			logger = fallbackLogger;
		}

		logger.write(message);
	}

	/** Logs a message followed by the value it is about (the callers' DebugLog.log). */
	public static void log(String message, Object value) {
		log(message + " " + (value instanceof byte[] ? ((byte[]) value).length + " B" : String.valueOf(value)));
	}
}
