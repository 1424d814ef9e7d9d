package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The identifier of a signature policy (SigPolicyId): its identifier and description.
 */
public class Block extends XadesElement {

    private Identifier identifier;

    private StringElement description;

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }

    public StringElement getDescription() {
        return description;
    }

    public void setDescription(StringElement description) {
        this.description = description;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // A missing identifier or description writes no bytes, so that child is left out; the
        // description is always written as "Description".
        return new byte[][] { identifier == null ? new byte[0] : identifier.render(namespace, indent, version),
                description == null ? new byte[0] : description.named("Description").render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "SigPolicyId";
    }

    public static Block parse(Node node) {
        Block result = read(new Block(), node, 0);
        Node identifier = child(node, "Identifier");
        Node description = child(node, "Description");
        // A missing child leaves its field null.
        result.identifier = identifier == null ? null : Identifier.parse(identifier);
        result.description = description == null ? null : StringElement.parse(description);
        return result;
    }
}
