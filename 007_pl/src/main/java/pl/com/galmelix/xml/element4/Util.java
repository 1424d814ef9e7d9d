package pl.com.galmelix.xml.element4;

/**
 * The obfuscator's switch that {@link EntryList} and {@link GroupList} test (in no part; written from its
 * callers): unset, as it stands, each list reads and writes all its children, its ordinary path.
 */
public class Util {

	/**
	 * Private and never assigned in this class, so getFlag always returns null.
	 */
	private static String flag;

	public static String getFlag() {
		return flag;
	}
}
