package pl.com.galmelix.xml.crypto;

/**
 * The obfuscator's switches that the elements of this package test while they read and write;
 * not set (0), as they stand.
 */
public class RuntimeFlags {

	/**
	 * Both fields are private and never assigned, so both accessors always return 0.
	 */
	private static int primary;

	private static int secondary;

	public static int primaryFlag() {
		return primary;
	}

	public static int secondaryFlag() {
		return secondary;
	}
}
