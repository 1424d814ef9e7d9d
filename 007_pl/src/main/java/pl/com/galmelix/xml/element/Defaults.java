package pl.com.galmelix.xml.element;

/**
 * The obfuscator's switch that the XML elements of this package test (written: no part holds it).
 * Not set, they take their ordinary path.
 */
public class Defaults {

	/**
	 * Never assigned in this class, so all five getters return the same null field.
	 */
	private static String[] flags;

	public static String[] getFlags() {
		return flags;
	}

	public static String[] flags() {
		return flags;
	}

	public static String[] getDefaults() {
		return flags;
	}

	public static String[] getValues() {
		return flags;
	}

	public static String[] initDefaults() {
		return flags;
	}
}
