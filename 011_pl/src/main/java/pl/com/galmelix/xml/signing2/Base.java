package pl.com.galmelix.xml.signing2;

/**
 * The namespace prefix that the signature elements are written with (with its colon), empty
 * for none.
 */
public class Base {

    /**
     * Static, so setPrefix changes what all three getters return for every caller.
     */
    private static String prefix = "";

    public static String getPrefix() {
        return prefix;
    }

    public static String getBase() {
        return prefix;
    }

    public static String getValue() {
        return prefix;
    }

    public static void setPrefix(String value) {
        prefix = value;
    }
}
