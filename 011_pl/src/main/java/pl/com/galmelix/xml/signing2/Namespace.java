package pl.com.galmelix.xml.signing2;

/**
 * The namespace prefix that the link elements are written with; none.
 */
public class Namespace {

    /**
     * Always returns the empty string.
     */
    public static String prefix() {
        return "";
    }
}
