package pl.com.galmelix.xml.element5;

/**
 * The switch that the request element tests while it writes and parses; not set, the element
 * takes its ordinary path.
 */
public class RuntimeFlags {

    /**
     * The field is private and has no setter, so get() always returns null.
     */
    private static String value;

    public static String get() {
        return value;
    }
}
