package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

/**
 * an OCSP response, encapsulated in the signature's validation data (EncapsulatedOCSPValue).
 */
public class OcspValue extends EncapsulatedValue {

    @Override
    protected String getElementName() {
        return "EncapsulatedOCSPValue";
    }

    /**
     * The element's text becomes the Base64 OCSP response as it stands.
     */
    public static OcspValue parse(Node node) {
        return read(new OcspValue(), node);
    }
}
