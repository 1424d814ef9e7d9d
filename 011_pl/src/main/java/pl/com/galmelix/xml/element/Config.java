package pl.com.galmelix.xml.element;

/**
 * The switches that the elements test while they parse and write: whether the XML declaration
 * is left out (set by the document being signed), and two switches that are not set.
 */
public class Config {

    /**
     * Static, so there is one value for the whole process: a document that sets it changes it for
     * every element until it is set back.
     */
    private static boolean disabled;

    public static boolean isDisabled() {
        return disabled;
    }

    public static boolean isEnabled() {
        return !disabled;
    }

    public static void setDisabled(boolean value) {
        disabled = value;
    }

    /**
     * Constant false, whatever setDisabled has stored.
     */
    public static boolean isVerbose() {
        return false;
    }

    public static boolean isStrict() {
        return false;
    }
}
