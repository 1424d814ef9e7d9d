package pl.com.galmelix.crypto.library;

/**
 * Written from its caller ({@link SignatureLibrary}): the obfuscator's switch the facade tests (an
 * opaque predicate: callers only compare the value with null). Nothing sets it, so it stays null
 * and every caller takes its ordinary path.
 */
public class SessionInfo {

	/**
	 * Nothing in the class assigns this, so getState always returns null.
	 */
	private static String state;

	public static String getState() {
		return state;
	}
}
