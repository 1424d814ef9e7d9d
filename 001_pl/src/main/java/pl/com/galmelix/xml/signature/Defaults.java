package pl.com.galmelix.xml.signature;

/**
 * The namespace prefix (with its colon) that the XML-DSig elements of this package are written
 * with; the signer sets it, empty for elements in the default namespace.
 */
public class Defaults {

    /**
     * The prefix includes the colon, so "ds:" + "DigestMethod" gives "ds:DigestMethod", and an
     * empty prefix gives the bare name.
     */
    private static String prefix = "ds:";

    public static String getPrefix() {
        return prefix;
    }

    public static void setPrefix(String value) {
        // null is stored as "", so no getter here returns null.
        prefix = value == null ? "" : value;
    }

    public static String getDefault() {
        return prefix;
    }

    public static String namespacePrefix() {
        return prefix;
    }

    public static String prefix() {
        return prefix;
    }
}
