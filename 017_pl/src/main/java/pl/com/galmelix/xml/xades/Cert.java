package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.dsig.X509IssuerSerial;
import pl.com.galmelix.xml.elements.XadesElement;

/**
 * A reference to a certificate (Cert): the digest of the certificate (CertDigest) and its issuer and serial number.
 */
public class Cert extends XadesElement {

    private DigestMethod digestMethod;

    private TextElement digestValue;

    private X509IssuerSerial issuerSerial;

    public DigestMethod getDigestMethod() {
        return digestMethod;
    }

    public void setDigestMethod(DigestMethod digestMethod) {
        this.digestMethod = digestMethod;
    }

    public TextElement getDigestValue() {
        return digestValue;
    }

    public void setDigestValue(TextElement digestValue) {
        this.digestValue = digestValue;
    }

    public X509IssuerSerial getIssuerSerial() {
        return issuerSerial;
    }

    public void setIssuerSerial(X509IssuerSerial issuerSerial) {
        this.issuerSerial = issuerSerial;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // A new CertDigest is made at every render. It reads the outer digestMethod and
        // digestValue, so setter changes show on the next render.
        CertDigest digest = new CertDigest();
        // CertDigest is always rendered, even when both its method and value are null.
        return new byte[][] { digest.render(namespace, indent, version),
                issuerSerial == null ? new byte[0] : issuerSerial.render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "Cert";
    }

    public static Cert parse(Node node) {
        Cert result = read(new Cert(), node, 0);
        Node digest = child(node, "CertDigest");
        // Without a CertDigest child, both the digest method and the digest value stay null.
        if (digest != null) {
            Node method = child(digest, "DigestMethod");
            Node value = child(digest, "DigestValue");
            result.digestMethod = method == null ? null : DigestMethod.parse(method);
            result.digestValue = value == null ? null : TextElement.parse(value);
        }
        Node issuerSerial = child(node, "IssuerSerial");
        // A missing IssuerSerial child leaves issuerSerial null.
        result.issuerSerial = issuerSerial == null ? null : X509IssuerSerial.parse(issuerSerial);
        return result;
    }

    /** The certificate's digest (CertDigest): the digest method and value of the certificate. */
    private class CertDigest extends XadesElement {

        @Override
        protected byte[][] getChildren(String namespace, String indent, String version) {
            return new byte[][] { digestMethod == null ? new byte[0] : digestMethod.serialize(indent, version),
                    digestValue == null ? new byte[0] : digestValue.serialize(indent, version) };
        }

        @Override
        protected String getElementName() {
            return "CertDigest";
        }
    }
}
