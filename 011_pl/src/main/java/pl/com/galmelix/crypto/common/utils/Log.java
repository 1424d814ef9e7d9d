/*
 * Sends log messages to a primary and/or secondary ILogger, chosen by
 * EngineException.computeCheck.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

public class Log {

	private static ILogger primary = null;
	private static ILogger secondary = null;
	
	
	public static void setPrimary(ILogger log) {
		primary = log;
	}
	
	public static void setSecondary(ILogger log) {
		secondary = log;
	}

	public static void log(String message) {
		int computeCheck = EngineException.computeCheck();
		
		ILogger use = primary;
		// With the flag zero (check 107), the message goes to primary if set, then to secondary if
		// set; otherwise it goes only to primary.
		if (computeCheck!=0 ) {
			if (use!=null) primary.write(message);
			use=secondary;
		}

		if (computeCheck!=0 ) {
			if (use==null) return;
			use  = secondary;
		}
		
		use.write(message);
	}
}
