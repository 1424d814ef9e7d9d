/*
 * Routes log text to two static ILogger slots that are set beforehand. When
 * EngineException.getConfigKey returns a value, text goes to the primary logger if it is set, then
 * to the fallback logger unless that is null. Without a key, text goes only to the primary logger,
 * which must then be set.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

public class LogDispatcher
{
	private static ILogger primaryLogger = null;
	private static ILogger fallbackLogger = null;

	public static void setPrimaryLogger(ILogger logger)
	{
		primaryLogger = logger;
	}

	public static void setFallbackLogger(ILogger logger)
	{
		fallbackLogger = logger;
	}

	public static void log(String text)
	{
		ILogger logger = primaryLogger;
		if (EngineException.getConfigKey() != null)
		{
			if (primaryLogger != null)
			{
				primaryLogger.write(text);
			}
			logger = fallbackLogger;
		}
		if (EngineException.getConfigKey() != null)
		{
			if (logger == null)
				return;
			logger = fallbackLogger;
		}
		logger.write(text);
	}
}
