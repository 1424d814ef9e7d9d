package pl.com.galmelix.xml.element;

/**
 * The obfuscator's switch that this package's elements test before they read or write their
 * values (missing from the first commit, written from its callers): set, the path every caller
 * takes ordinarily (a null array would skip the element's values).
 */
public class Guard {

    private static String[] flags = new String[0];

    public static String[] flags() {
        return flags;
    }

    public static String[] getFlags() {
        return flags;
    }

    public static String[] state() {
        return flags;
    }
}
