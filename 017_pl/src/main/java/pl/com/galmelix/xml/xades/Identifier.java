package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The identifier of an object (Identifier): the URI of a commitment type, the OID of a signature policy.
 */
public class Identifier extends XadesElement {

    private String value;

    private String qualifier;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** How the identifier is given: OIDAsURI or OIDAsURN (none for a URI). */
    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    @Override
    protected String[] getAttributes() {
        // The qualifier may be null, as it is for a plain URI identifier.
        return new String[] { "Qualifier", qualifier };
    }

    @Override
    protected String getText() {
        return value;
    }

    @Override
    protected String getElementName() {
        return "Identifier";
    }

    /**
     * The text becomes the value and the Qualifier attribute the qualifier. Either is left as
     * read, with no check against the other.
     */
    public static Identifier parse(Node node) {
        Identifier result = new Identifier();
        result.setNode(node);
        result.value = text(node);
        result.qualifier = attribute(node, "Qualifier");
        return result;
    }
}
