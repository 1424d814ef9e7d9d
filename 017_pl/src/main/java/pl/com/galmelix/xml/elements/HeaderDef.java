package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.xades.Cert;

/**
 * The references to the certificates of the signer's path (CompleteCertificateRefs), as read from
 * the signature and written back so.
 */
public class HeaderDef extends XadesElement {

    /** The references built for a new signature (xml.signing.SignatureBuilder). */
    private final ArrayList<Cert> certificates = new ArrayList<>();

    public ArrayList<Cert> getCertificates() {
        return certificates;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // CertRefs is always written, even when there are no certificates.
        return new byte[][] { new CertRefs().render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "CompleteCertificateRefs";
    }

    /** The certificate references (Cert elements of the CertRefs list); empty where none are given. */
    public List<Node> getContent() {
        // Looks for Cert elements in CertRefs, or else directly under the node.
        Node refs = child(node, "CertRefs");
        return refs == null ? children(node, "Cert") : children(refs, "Cert");
    }

    public static HeaderDef parse(Node node, int index) {
        return read(new HeaderDef(), node, index);
    }

    /** The list of the certificate references (CertRefs). */
    private class CertRefs extends XadesElement {

        @Override
        protected String getElementName() {
            return "CertRefs";
        }

        @Override
        protected byte[][] getChildren(String namespace, String indent, String version) {
            // The inner class reads the outer list at render time, so certificates added before
            // rendering are included.
            byte[][] children = new byte[certificates.size()][];
            for (int i = 0; i < children.length; i++) {
                children[i] = certificates.get(i).render(namespace, indent, version);
            }
            return children;
        }
    }
}
