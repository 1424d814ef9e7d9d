package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.xades.CrlValues;
import pl.com.galmelix.xml.xades.OcspValues;

/**
 * The revocation data of the signer's path (RevocationValues): the CRLs and OCSP responses.
 */
public class CertificateDigest extends XadesElement {

    private CrlValues crlValues;

    private OcspValues ocspValues;

    public CrlValues getCrlValues() {
        return crlValues;
    }

    public OcspValues getOcspValues() {
        return ocspValues;
    }

    public void setCrlValues(CrlValues crlValues) {
        this.crlValues = crlValues;
    }

    public void setOcspValues(OcspValues ocspValues) {
        this.ocspValues = ocspValues;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // CRLValues comes before OCSPValues. An absent one writes an empty array.
        return new byte[][] { crlValues == null ? new byte[0] : crlValues.render(namespace, indent, version),
                ocspValues == null ? new byte[0] : ocspValues.render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "RevocationValues";
    }

    public static CertificateDigest parse(Node node, int index) {
        // The index is handed to read as given.
        CertificateDigest result = read(new CertificateDigest(), node, index);
        Node crls = child(node, "CRLValues");
        Node ocsps = child(node, "OCSPValues");
        // A missing child leaves its field null, and each present one is read by its own parse.
        result.crlValues = crls == null ? null : CrlValues.parse(crls);
        result.ocspValues = ocsps == null ? null : OcspValues.parse(ocsps);
        return result;
    }
}
