package pl.com.galmelix.xml.element2;

/**
 * The switches that the element classes of this package test while they parse and write.
 * None is set, so the elements take their ordinary path; {@link #print(String)} sets the sentinel.
 */
public class Strings {

    private static String value;
    private static String sentinel;

    public static String getDefault() {
        return value;
    }

    public static String nullString() {
        return value;
    }

    public static String getFlag() {
        return value;
    }

    public static String getValue() {
        return value;
    }

    public static String getSentinel() {
        return sentinel;
    }

    public static void print(String text) {
        sentinel = text;
    }
}
