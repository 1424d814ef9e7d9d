package pl.com.galmelix.crypto.engine.texts;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the logged SDK events: a resource bundle named after this class, keyed by the
 * event's name. A key the bundle lacks (or a missing bundle) gives the key itself.
 */
public class SDKEventMessages {

	private SDKEventMessages() {
	}

	/**
	 * The bundle is looked up on each call, and ResourceBundle caches it. An unknown event name,
	 * or a null one, is returned as it is.
	 */
	public static String getMessage(String key) {
		try {
			return ResourceBundle.getBundle(SDKEventMessages.class.getName()).getString(key);
		} catch (MissingResourceException | NullPointerException e) {
			return key;
		}
	}
}
