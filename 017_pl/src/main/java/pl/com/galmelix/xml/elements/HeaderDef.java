package pl.com.galmelix.xml.elements;

import java.util.List;

import org.w3c.dom.Node;

/**
 * The references to the certificates of the signer's path (CompleteCertificateRefs), as read from
 * the signature and written back so.
 */
public class HeaderDef extends XadesElement {

    @Override
    protected String getElementName() {
        return "CompleteCertificateRefs";
    }

    /** The certificate references (Cert elements of the CertRefs list); empty where none are given. */
    public List<Node> getContent() {
        Node refs = child(node, "CertRefs");
        return refs == null ? children(node, "Cert") : children(refs, "Cert");
    }

    public static HeaderDef parse(Node node, int index) {
        return read(new HeaderDef(), node, index);
    }
}
