package pl.com.galmelix.xml.xades;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The roles the signer claims (ClaimedRoles), one ClaimedRole each.
 */
public class ClaimedRoles extends XadesElement {

    private List<String> roles = new ArrayList<>();

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        byte[][] children = new byte[roles.size()][];
        for (int i = 0; i < children.length; i++) {
            // The namespace string is prepended as it stands; the roles keep the order of the
            // list.
            children[i] = textChild(namespace + "ClaimedRole", roles.get(i), indent, version);
        }
        return children;
    }

    @Override
    protected String getElementName() {
        return "ClaimedRoles";
    }

    public static ClaimedRoles parse(Node node) {
        ClaimedRoles result = read(new ClaimedRoles(), node, 0);
        for (Node role : children(node, "ClaimedRole")) {
            // Only ClaimedRole children are read, in document order, and they are added to any
            // roles already held.
            result.roles.add(text(role));
        }
        return result;
    }
}
