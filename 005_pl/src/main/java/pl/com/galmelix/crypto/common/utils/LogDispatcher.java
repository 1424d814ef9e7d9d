/*
 * Sends log text to two static, process-wide loggers set through the setters. With a null check
 * state from EngineException, the text goes to the primary logger if it is set and then to the
 * fallback logger if it is set.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

public class LogDispatcher {

	/**
	 * @param primaryLogger
	 *            the primaryLogger to set
	 */
	public static void setPrimaryLogger(ILogger primaryLogger) {
		LogDispatcher.primaryLogger = primaryLogger;
	}

	/**
	 * @param fallbackLogger
	 *            the fallbackLogger to set
	 */
	public static void setFallbackLogger(ILogger fallbackLogger) {
		LogDispatcher.fallbackLogger = fallbackLogger;
	}

	private static ILogger primaryLogger = null;
	private static ILogger fallbackLogger = null;

	public LogDispatcher() {
	}

	/**
	 * With a non-null check state only the primary logger is written, and it must be set. Example
	 * with a null state, the primary set and the fallback null: the primary gets the text, then l
	 * is null and the method returns.
	 */
	public static void log(String text) {
		int[] checkState = EngineException.getCheckState();

		ILogger l = primaryLogger;
		
		if (checkState == null) {
			if (l != null) {
				primaryLogger.write(text);
			}
			l = fallbackLogger;			
		}

		if (checkState == null) { 
			if (l == null) { 
				return; 
			}
			l = fallbackLogger;
		}

		l.write(text);
	}


}
