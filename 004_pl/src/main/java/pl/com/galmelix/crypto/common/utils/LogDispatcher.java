/*
 * Sends each log message to up to two loggers held in shared static fields, the primary first and
 * then the secondary, skipping any that is null. Each setter replaces that target for every
 * caller.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

/**
 * Przekazuje komunikaty do dwóch opcjonalnych loggerów
 */
public class LogDispatcher {
	
	private static ILogger primary = null;
	private static ILogger secondary = null;
	
	public static void setPrimary(ILogger logger){
		primary = logger;
	}

	public static void setSecondary(ILogger logger){
		secondary = logger;
	}
	
	public static void log(String message){
		if (primary != null)
			primary.write(message);
		if (secondary == null)
			return;
		secondary.write(message);
	}
}
