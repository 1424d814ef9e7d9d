package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

/**
 * a certificate, encapsulated in the signature's validation data (EncapsulatedX509Certificate).
 */
public class CertificateValue extends EncapsulatedValue {

    @Override
    protected String getElementName() {
        // This is the element name under which the Base64 set through setBase64 is written.
        return "EncapsulatedX509Certificate";
    }

    public static CertificateValue parse(Node node) {
        return read(new CertificateValue(), node);
    }
}
