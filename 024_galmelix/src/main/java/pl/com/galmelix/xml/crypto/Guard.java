package pl.com.galmelix.xml.crypto;

/**
 * The obfuscator's switches that the elements of this package test while they read and write;
 * not set (0), as they stand.
 */
public class Guard {

	/**
	 * This is private and never assigned, so all six accessors always return 0.
	 */
	private static int value;

	public static int d() {
		return value;
	}

	public static int e() {
		return value;
	}

	public static int value() {
		return value;
	}

	public static int flag() {
		return value;
	}

	public static int runFlag() {
		return value;
	}

	public static int stopFlag() {
		return value;
	}
}
