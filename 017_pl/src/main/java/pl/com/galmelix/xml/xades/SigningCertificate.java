package pl.com.galmelix.xml.xades;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The signer's certificate and its path, referenced by digest and issuer serial (SigningCertificate).
 */
public class SigningCertificate extends XadesElement {

    private List<Cert> certificates = new ArrayList<>();

    public List<Cert> getCertificates() {
        return certificates;
    }

    /**
     * Replaces the list. It must not be null, because getChildren reads its size.
     */
    public void setCertificates(List<Cert> certificates) {
        this.certificates = certificates;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // One child per Cert, in list order, so the signing certificate and its path keep the
        // order they were given in.
        byte[][] children = new byte[certificates.size()][];
        for (int i = 0; i < children.length; i++) {
            children[i] = certificates.get(i).render(namespace, indent, version);
        }
        return children;
    }

    @Override
    protected String getElementName() {
        return "SigningCertificate";
    }

    public static SigningCertificate parse(Node node) {
        SigningCertificate result = read(new SigningCertificate(), node, 0);
        // Cert children are read in document order, so the order survives a round trip.
        for (Node cert : children(node, "Cert")) {
            result.certificates.add(Cert.parse(cert));
        }
        return result;
    }
}
