package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The commitment type of a commitment type indication (CommitmentTypeId), named by its identifier.
 */
public class CommitmentTypeId extends XadesElement {

    private Identifier identifier;

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // With no identifier the element has no children at all, rather than one empty slot.
        return identifier == null ? new byte[0][] : new byte[][] { identifier.render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "CommitmentTypeId";
    }

    /**
     * A missing Identifier child leaves identifier null, which getChildren then writes as no
     * children.
     */
    public static CommitmentTypeId parse(Node node) {
        CommitmentTypeId result = new CommitmentTypeId();
        result.setNode(node);
        Node identifier = child(node, "Identifier");
        result.identifier = identifier == null ? null : Identifier.parse(identifier);
        return result;
    }
}
