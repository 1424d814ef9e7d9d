package pl.com.galmelix.xml.elements;

/**
 * A time-stamp of the unsigned signature properties (the signature time-stamp in its XAdES 1.3.2
 * and 1.1.1 forms): the encapsulated time-stamp token it carries.
 */
public abstract class SignedObject extends XadesElement {

    private DigestValue digestValue;

    /** The encapsulated time-stamp token. */
    public DigestValue getDigestValue() {
        return digestValue;
    }

    public void setDigestValue(DigestValue digestValue) {
        this.digestValue = digestValue;
    }

    /**
     * Keeps the node and index, then the first EncapsulatedTimeStamp child; without one the token
     * is null. Returns the same object so callers can chain.
     */
    protected static <T extends SignedObject> T readToken(T object, org.w3c.dom.Node node, int index) {
        read(object, node, index);
        org.w3c.dom.Node token = child(node, "EncapsulatedTimeStamp");
        object.setDigestValue(token == null ? null : DigestValue.parse(token));
        return object;
    }
}
