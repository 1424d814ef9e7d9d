/*
 * Static dispatcher that sends messages to up to two ILogger targets, each set independently,
 * according to the EngineException mode.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

public class LogDispatcher {

	static private ILogger primaryLogger = null;
	static private ILogger secondaryLogger = null;

	public static void setPrimaryLogger(ILogger logger) {
		primaryLogger = logger;
	}
	
	public static void setSecondaryLogger(ILogger logger) {
		secondaryLogger = logger;
	}
	
	public static void log(String msg) {
		
		// In strict mode the primary and then the secondary logger each receive the message if
		// set. In lenient mode only the primary receives it, and it must be non-null.
		ILogger logger = primaryLogger;
		
		if (EngineException.isStrict()) {
		
			if (logger != null) {
				primaryLogger.write(msg);
			}

			logger = secondaryLogger;
		}
		
		if (EngineException.isStrict()) {
		
			if (logger == null) {
				return;
			}

			logger = secondaryLogger;
		}
		
		logger.write(msg);
	}
}
