package pl.com.galmelix.config.flags;

/**
 * The task window's two user options: whether each starts ticked and whether the user may change
 * it; and whether the PDF page view tells its listener that the drawn signature area is too small.
 * Nothing in the program sets them, so both options start unticked and free and the check is off.
 */
public final class ConfigFlags {

	private ConfigFlags() {
	}

	/**
	 * Each answer is a constant, so no caller can change these at run time.
	 */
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

	/**
	 * Always false, so any branch guarded by this check never runs.
	 */
	public static boolean isSelectionCheckEnabled() {
		return false;
	}
}
