package pl.com.galmelix.xml.signing2;

/**
 * The namespace prefix of the signature elements; not set, the ordinary path.
 */
public class NamespacePrefix {

    /**
     * Always returns null, not the empty string that Base starts with.
     */
    public static String get() {
        return null;
    }
}
