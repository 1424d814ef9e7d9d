package pl.com.galmelix.xml.model;

/**
 * The switches that the model's parsers and writers test; each answers the ordinary path
 * (every child read, every part written).
 */
public class Flags {

	/**
	 * This is the only switch whose answer can change; every other method returns a constant.
	 */
	private static boolean checked = false;

	public static boolean isSet() {
		return false;
	}

	public static boolean isChecked() {
		return checked;
	}

	/**
	 * The field is static, so this changes what isChecked returns for every caller.
	 */
	public static void setChecked(boolean value) {
		checked = value;
	}

	public static boolean isVerified() {
		return true;
	}

	public static boolean isEnabled() {
		return true;
	}

	public static boolean isDisabled() {
		return false;
	}

	public static boolean isEnabledA() {
		return true;
	}

	public static boolean isEnabledB() {
		return false;
	}

	public static boolean isActiveA() {
		return false;
	}

	public static boolean isActiveB() {
		return true;
	}

	public static boolean check() {
		return true;
	}

	public static boolean checkAlt() {
		return false;
	}

	public static boolean flagOne() {
		return true;
	}

	public static boolean flagTwo() {
		return false;
	}

	public static boolean isPrimary() {
		return true;
	}

	public static boolean isSecondary() {
		return false;
	}
}
