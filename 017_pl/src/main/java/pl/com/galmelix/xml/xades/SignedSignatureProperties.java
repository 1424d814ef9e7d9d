package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.ProductionPlace;
import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The signed signature properties (SignedSignatureProperties): signing time, signing certificate,
 * signature policy, the place of signing and the signer's role.
 */
public class SignedSignatureProperties extends XadesElement {

    private SigningTime signingTime;

    private SigningCertificate signingCertificate;

    private SignaturePolicyIdentifier signaturePolicyIdentifier;

    private ProductionPlace signatureProductionPlace;

    private SignerRole signerRole;

    public SigningTime getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(SigningTime signingTime) {
        this.signingTime = signingTime;
    }

    public SigningCertificate getSigningCertificate() {
        return signingCertificate;
    }

    public void setSigningCertificate(SigningCertificate signingCertificate) {
        this.signingCertificate = signingCertificate;
    }

    public SignaturePolicyIdentifier getSignaturePolicyIdentifier() {
        return signaturePolicyIdentifier;
    }

    public void setSignaturePolicyIdentifier(SignaturePolicyIdentifier signaturePolicyIdentifier) {
        this.signaturePolicyIdentifier = signaturePolicyIdentifier;
    }

    public ProductionPlace getSignatureProductionPlace() {
        return signatureProductionPlace;
    }

    public void setSignatureProductionPlace(ProductionPlace signatureProductionPlace) {
        this.signatureProductionPlace = signatureProductionPlace;
    }

    public SignerRole getSignerRole() {
        return signerRole;
    }

    public void setSignerRole(SignerRole signerRole) {
        this.signerRole = signerRole;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // The array order fixes the output order: time, certificate, policy, place, role.
        // Reordering the array reorders the XML.
        XadesElement[] children = { signingTime, signingCertificate, signaturePolicyIdentifier,
                signatureProductionPlace, signerRole };
        byte[][] rendered = new byte[children.length][];
        for (int i = 0; i < children.length; i++) {
            // An unset property keeps its slot as an empty array instead of shifting the rest.
            rendered[i] = children[i] == null ? new byte[0] : children[i].render(namespace, indent, version);
        }
        return rendered;
    }

    @Override
    protected String getElementName() {
        return "SignedSignatureProperties";
    }

    /**
     * Every property is optional. An absent one stays null, and the others are read in any case.
     */
    public static SignedSignatureProperties parse(Node node) {
        SignedSignatureProperties result = read(new SignedSignatureProperties(), node, 0);
        Node time = child(node, "SigningTime");
        Node certificate = child(node, "SigningCertificate");
        Node policy = child(node, "SignaturePolicyIdentifier");
        Node place = child(node, "SignatureProductionPlace");
        Node role = child(node, "SignerRole");
        result.signingTime = time == null ? null : SigningTime.parse(time);
        result.signingCertificate = certificate == null ? null : SigningCertificate.parse(certificate);
        result.signaturePolicyIdentifier = policy == null ? null : SignaturePolicyIdentifier.parse(policy);
        result.signatureProductionPlace = place == null ? null : ProductionPlace.parse(place);
        result.signerRole = role == null ? null : SignerRole.parse(role);
        return result;
    }
}
