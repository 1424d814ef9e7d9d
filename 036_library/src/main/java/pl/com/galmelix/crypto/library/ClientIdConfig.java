/*
 * Holds a static ready flag that the class initializer sets to true, after storing the client id
 * in Settings, only when SecurityChecks.isValid() passes; setReady can change it later.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.config.SecurityChecks;

/**
 * Konfiguracja identyfikatora klienta
 */
public class ClientIdConfig {

	private static boolean ready = false;
	private static boolean configured = false;

	static {
		if (SecurityChecks.isValid()) {
			Settings.setClientId(LogConfig.LUXMED);
			ready = true;
		}
	}

	public static void setReady(boolean is) {
		ready = is;
	}

	public static boolean isReady() {
		return ready;
	}

}
