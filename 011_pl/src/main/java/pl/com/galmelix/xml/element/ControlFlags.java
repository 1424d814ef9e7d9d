package pl.com.galmelix.xml.element;

/**
 * The switches that the URI maps test; off, the ordinary path.
 */
public class ControlFlags {

    /**
     * Both are constant false, and nothing in this class can turn them on.
     */
    public static boolean isEnabled() {
        return false;
    }

    public static boolean isActive() {
        return false;
    }
}
