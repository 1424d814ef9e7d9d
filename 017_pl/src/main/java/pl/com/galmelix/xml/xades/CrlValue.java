package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

/**
 * a CRL, encapsulated in the signature's validation data (EncapsulatedCRLValue).
 */
public class CrlValue extends EncapsulatedValue {

    @Override
    protected String getElementName() {
        return "EncapsulatedCRLValue";
    }

    /**
     * The element's text becomes the Base64 CRL as it stands.
     */
    public static CrlValue parse(Node node) {
        return read(new CrlValue(), node);
    }
}
