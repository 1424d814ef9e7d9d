package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The signature policy (SignaturePolicyIdentifier): an explicit policy or the mark that it is implied.
 */
public class SignaturePolicyIdentifier extends XadesElement {

    private SigPolicyId policyId;

    private SignaturePolicyImplied implied;

    public SigPolicyId getPolicyId() {
        return policyId;
    }

    public void setPolicyId(SigPolicyId policyId) {
        this.policyId = policyId;
    }

    public SignaturePolicyImplied getImplied() {
        return implied;
    }

    public void setImplied(SignaturePolicyImplied implied) {
        this.implied = implied;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // Both slots are written if both are set. Nothing here keeps the explicit and the implied
        // policy exclusive.
        return new byte[][] { policyId == null ? new byte[0] : policyId.render(namespace, indent, version),
                implied == null ? new byte[0] : implied.render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "SignaturePolicyIdentifier";
    }

    /**
     * Whichever of the two children is absent stays null and renders as nothing.
     */
    public static SignaturePolicyIdentifier parse(Node node) {
        SignaturePolicyIdentifier result = read(new SignaturePolicyIdentifier(), node, 0);
        Node policyId = child(node, "SignaturePolicyId");
        Node implied = child(node, "SignaturePolicyImplied");
        result.policyId = policyId == null ? null : SigPolicyId.parse(policyId);
        result.implied = implied == null ? null : SignaturePolicyImplied.parse(implied);
        return result;
    }
}
