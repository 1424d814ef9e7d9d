package pl.com.galmelix.xml.element;

/**
 * The switches that the header, request and list elements test, each at its ordinary path:
 * {@link #isDisabled} off, {@link #isPrimarySet} on (every child read and written).
 */
public class Flags {

    public static boolean isDisabled() {
        return false;
    }

    public static boolean isPrimarySet() {
        return true;
    }
}
