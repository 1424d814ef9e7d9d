package pl.com.galmelix.xml.elements.entries;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.CertificateDigest;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.elements.ElementDescriptor;
import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The validation data of a time-stamp (TimeStampValidationData): certificates and revocation data.
 */
public class ArchiveRefsEntry extends XadesElement {

    private CertificateId certificateId;

    private CertificateDigest certificateDigest;

    public CertificateId getCertificateId() {
        return certificateId;
    }

    public CertificateDigest getCertificateDigest() {
        return certificateDigest;
    }
    public void setCertificateId(CertificateId certificateId) {
        this.certificateId = certificateId;
    }
    public void setCertificateDigest(CertificateDigest certificateDigest) {
        this.certificateDigest = certificateDigest;
    }
    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // CertificateValues come before RevocationValues; a missing part writes no bytes.
        return new byte[][] { certificateId == null ? new byte[0] : certificateId.render(namespace, indent, version),
                certificateDigest == null ? new byte[0] : certificateDigest.render(namespace, indent, version) };
    }

    /**
     * Built fresh on each call from the node this entry was read from.
     */
    public ElementDescriptor getDescriptor() {
        return new ElementDescriptor(node);
    }

    /** The element's place among its parent's children. */
    public String getKey() {
        return getDescriptor().getLabel();
    }

    @Override
    protected String getElementName() {
        return "TimeStampValidationData";
    }

    /**
     * Only the first CertificateValues child and the first RevocationValues child are read.
     */
    public static ArchiveRefsEntry parse(Node node, int index) {
        ArchiveRefsEntry result = read(new ArchiveRefsEntry(), node, index);
        Node certificates = child(node, "CertificateValues");
        Node revocations = child(node, "RevocationValues");
        // Both parts get the entry's own index, not one of their own; a missing part stays null.
        result.certificateId = certificates == null ? null : CertificateId.parse(certificates, index);
        result.certificateDigest = revocations == null ? null : CertificateDigest.parse(revocations, index);
        return result;
    }
}
