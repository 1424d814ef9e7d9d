package pl.com.galmelix.asn1;

/**
 * Object identifiers of the signed request's attributes. The validity attribute's identifier stands in
 * no file (the builders' other identifiers sit in their hidden tables): it stays unset.
 */
public final class ObjectIds {

    /** The validity attribute that {@code RequestBuilder} adds. */
    public static final String VALIDITY = null;

    /** The same attribute, as {@code Record}'s reader looks it up. */
    public static final String VALUE_RECORD = VALIDITY;

    /**
     * Holds constants only; the private constructor keeps the class from being instantiated.
     */
    private ObjectIds() {
    }
}
