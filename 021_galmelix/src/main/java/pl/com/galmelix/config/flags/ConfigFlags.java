package pl.com.galmelix.config.flags;

/**
 * The task window's two user options: whether each starts ticked and whether the user may change
 * it. Nothing in the program sets them, so both start unticked and free.
 */
public final class ConfigFlags {

	private ConfigFlags() {
	}

	public static boolean isFirstOptionSelected() {
		return false;
	}

	public static boolean isFirstOptionLocked() {
		return false;
	}

	public static boolean isSecondOptionSelected() {
		return false;
	}

	public static boolean isSecondOptionLocked() {
		return false;
	}
}
