package pl.com.galmelix.xml.element;

/**
 * The switches that the value codec tests; off, the ordinary path.
 */
public class RuntimeFlags {

    /**
     * Both are constant false, so isEnabled and isDisabled are not opposites here.
     */
    public static boolean isEnabled() {
        return false;
    }

    public static boolean isDisabled() {
        return false;
    }
}
