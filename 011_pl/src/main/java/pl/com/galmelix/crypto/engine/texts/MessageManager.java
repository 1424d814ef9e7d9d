package pl.com.galmelix.crypto.engine.texts;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The engine's texts: a resource bundle named after this class. A key the bundle lacks (or a
 * missing bundle) gives the key itself.
 */
public class MessageManager {

	private MessageManager() {
	}

	/**
	 * Never fails for a missing text: an absent bundle or key returns the key, and a null key
	 * returns null.
	 */
	public static String getMessage(String key) {
		try {
			return ResourceBundle.getBundle(MessageManager.class.getName()).getString(key);
		} catch (MissingResourceException | NullPointerException e) {
			return key;
		}
	}
}
