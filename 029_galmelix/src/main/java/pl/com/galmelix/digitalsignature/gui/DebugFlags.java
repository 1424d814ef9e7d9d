package pl.com.galmelix.digitalsignature.gui;

/**
 * Switch read by the dialogs of this package: when set, a dialog skips building its components.
 */
public class DebugFlags {
    /**
     * Static and false until set, so by default dialogs build their components.
     */
    public static boolean enabled;
}
