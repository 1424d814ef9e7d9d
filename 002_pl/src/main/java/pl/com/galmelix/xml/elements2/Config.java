package pl.com.galmelix.xml.elements2;

/**
 * The obfuscator's switch that this package's elements test when they read and write their
 * children (in no part; written from its callers): set, the path every caller takes ordinarily
 * (all children read and written); its callers read it under these names, some in the opposite
 * sense.
 */
public class Config {

	/**
	 * There is one static flag. isEnabled, isSerializeFlag, isDefaultMode, secondaryFlag and
	 * checkE return it; the other five getters return its negation.
	 */
	private static boolean set = true;

	public static boolean isEnabled() {
		return set;
	}

	public static boolean isDisabled() {
		return !set;
	}

	public static boolean isParseFlag() {
		return !set;
	}

	public static boolean isSerializeFlag() {
		return set;
	}

	public static boolean isDefaultMode() {
		return set;
	}

	public static boolean isAlternateMode() {
		return !set;
	}

	public static boolean secondaryFlag() {
		return set;
	}

	public static boolean primaryFlag() {
		return !set;
	}

	public static boolean checkE() {
		return set;
	}

	public static boolean checkB() {
		return !set;
	}
	/**
	 * It is static and unsynchronized, so a change applies at once to every caller in the JVM.
	 */
	public static void setFlag(boolean value) {
		set = value;
	}
}
