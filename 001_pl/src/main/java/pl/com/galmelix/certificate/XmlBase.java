package pl.com.galmelix.certificate;

/**
 * The marker that the OCSP structures of this package test before they write or count their
 * entries. It is not set, so they take their ordinary path.
 */
public class XmlBase {

    private static String marker;

    /**
     * Always null, because the field is private and this class never assigns it.
     */
    public static String getMarker() {
        return marker;
    }
}
