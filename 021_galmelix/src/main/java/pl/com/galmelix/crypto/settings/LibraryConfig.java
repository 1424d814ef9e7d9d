package pl.com.galmelix.crypto.settings;

/**
 * The PKCS#11 library settings a library dialog edits (021's {@code AddLibraryDialog} names it
 * {@code LibrarySettings}): the kind of settings they belong to, which picks the dialog's title.
 */
public class LibraryConfig {

	/**
	 * Stays 0 until set, because nothing here gives it another default.
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
