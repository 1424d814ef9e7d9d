package pl.com.galmelix.xml.elements;

/**
 * The obfuscator's switches that this package's text, URL and attribute elements test (written: no
 * part holds them). Their ordinary path: {@code mode()} 0 (the child text is read), {@code writeMode()}
 * not 0 (the attribute is written and the start tag closed).
 */
public class RuntimeFlags {

	/**
	 * Both fields are private and never assigned in this class, so mode() always returns 0 and
	 * writeMode() always returns 1.
	 */
	private static int mode;

	private static int writeMode = 1;

	public static int mode() {
		return mode;
	}

	public static int writeMode() {
		return writeMode;
	}
}
