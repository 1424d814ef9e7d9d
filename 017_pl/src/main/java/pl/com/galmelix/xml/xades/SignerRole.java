package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The signer's role (SignerRole): the roles claimed.
 */
public class SignerRole extends XadesElement {

    private ClaimedRoles claimedRoles;

    public ClaimedRoles getClaimedRoles() {
        return claimedRoles;
    }

    public void setClaimedRoles(ClaimedRoles claimedRoles) {
        this.claimedRoles = claimedRoles;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // Without claimed roles the element has no children, not an empty slot.
        return claimedRoles == null ? new byte[0][] : new byte[][] { claimedRoles.render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "SignerRole";
    }

    public static SignerRole parse(Node node) {
        SignerRole result = read(new SignerRole(), node, 0);
        Node roles = child(node, "ClaimedRoles");
        // Missing ClaimedRoles leaves the field null.
        result.claimedRoles = roles == null ? null : ClaimedRoles.parse(roles);
        return result;
    }
}
