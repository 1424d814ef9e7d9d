package pl.com.galmelix.xml.f.element;

/**
 * The obfuscator's switch that this package's elements test when they read a node or write
 * themselves (missing from the first commit, written from its callers): set, the path every caller
 * takes ordinarily (unset, they skip their start tag and their children).
 */
public class AbstractAdapter {

	private static String[] strings = new String[0];

	/**
	 * This returns the shared array itself, so changes made through it are seen by every caller.
	 */
	public static String[] getStrings() {
		return strings;
	}

	/**
	 * The given array, which may be null, replaces the old one.
	 */
	public static void clearStrings(String[] value) {
		strings = value;
	}
}
