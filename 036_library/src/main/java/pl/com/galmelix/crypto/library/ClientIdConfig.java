package pl.com.galmelix.crypto.library;

import pl.com.galmelix.common.client.ClientId;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.system.check.PinPolicyCheck;

/**
 * Konfiguracja identyfikatora klienta
 */
public class ClientIdConfig {

	private static boolean ready = false;
	private static boolean configured = false;

	static {
		if (PinPolicyCheck.isActive()) {
			Settings.setClientId(ClientId.LUXMED);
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
