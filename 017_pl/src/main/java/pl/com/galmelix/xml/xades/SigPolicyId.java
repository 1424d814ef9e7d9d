package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * An explicit signature policy (SignaturePolicyId): the policy's identifier and its hash.
 */
public class SigPolicyId extends XadesElement {

    private Block identifier;

    private SigPolicyHash hash;

    public Block getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Block identifier) {
        this.identifier = identifier;
    }

    public SigPolicyHash getHash() {
        return hash;
    }

    public void setHash(SigPolicyHash hash) {
        this.hash = hash;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // Identifier before hash, each an empty slot when unset.
        return new byte[][] { identifier == null ? new byte[0] : identifier.render(namespace, indent, version),
                hash == null ? new byte[0] : hash.render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "SignaturePolicyId";
    }

    public static SigPolicyId parse(Node node) {
        SigPolicyId result = read(new SigPolicyId(), node, 0);
        // The identifier comes from the inner child named SigPolicyId, not from this element,
        // which is named SignaturePolicyId.
        Node identifier = child(node, "SigPolicyId");
        Node hash = child(node, "SigPolicyHash");
        result.identifier = identifier == null ? null : Block.parse(identifier);
        result.hash = hash == null ? null : SigPolicyHash.parse(hash);
        return result;
    }
}
