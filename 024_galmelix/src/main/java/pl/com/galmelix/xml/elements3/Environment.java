package pl.com.galmelix.xml.elements3;

/**
 * The obfuscator's switch that the elements of this package test while they read and write;
 * set, as it stands, they take their ordinary path (attributes and children are read).
 */
public class Environment {

	/**
	 * getKey, getMode and value all return this one field, so a setKey call changes what all three
	 * return.
	 */
	private static String key = "";

	public static String getKey() {
		return key;
	}

	public static void setKey(String value) {
		key = value;
	}

	public static String getMode() {
		return key;
	}

	public static String value() {
		return key;
	}
}
