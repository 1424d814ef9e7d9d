package pl.com.galmelix.xml.elements;

/**
 * The switches that the elements' parsers and writers test; each answers the ordinary path
 * (the key name and value read, every part written).
 */
public class Checks {

    /**
     * Every method returns a constant, so a caller that branches on one of them always takes the
     * same path.
     */
    public static boolean mainFlag() {
        return true;
    }

    public static boolean altFlag() {
        return false;
    }

    public static boolean enabled() {
        return false;
    }

    public static boolean isFullMode() {
        return true;
    }

    public static boolean isShortMode() {
        return false;
    }
}
