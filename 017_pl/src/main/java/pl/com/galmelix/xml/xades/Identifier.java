package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The identifier of an object (Identifier): here the URI of a commitment type.
 */
public class Identifier extends XadesElement {

    private String value;

    public String getValue() {
        return value;
    }

    @Override
    protected String getElementName() {
        return "Identifier";
    }

    public static Identifier parse(Node node) {
        Identifier result = new Identifier();
        result.setNode(node);
        result.value = text(node);
        return result;
    }
}
