package pl.com.galmelix.crypto.library.gui.dialogs;

/** What a PKCS#11 library dialog ended with: closed, a library added, or the library already registered. */
public enum DialogResult {
	/**
	 * EXIST means nothing was added because the library was already registered.
	 */
	CANCELED, ADDED, EXIST
}
