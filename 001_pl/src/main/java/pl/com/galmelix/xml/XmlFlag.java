package pl.com.galmelix.xml;

/**
 * The switch that the certificate envelope decoder sets and tests; off, the decoder takes its
 * ordinary path.
 */
public class XmlFlag {

    /**
     * Shared by the whole process; once set, it stays until set(false) is called.
     */
    private static boolean set;

    public static boolean isSet() {
        return set;
    }

    public static void set(boolean value) {
        set = value;
    }
}
