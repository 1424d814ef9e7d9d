package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.xades.DataObjectProperties;

/**
 * The signed properties of a XAdES signature (SignedProperties), with those of its data objects.
 */
public class ObjectContent extends XadesElement {

    private DataObjectProperties content;

    public DataObjectProperties getContent() {
        return content;
    }

    @Override
    protected String getElementName() {
        return "SignedProperties";
    }

    public static ObjectContent parse(Node node) {
        ObjectContent result = new ObjectContent();
        result.setNode(node);
        Node properties = child(node, "SignedDataObjectProperties");
        result.content = properties == null ? null : DataObjectProperties.parse(properties);
        return result;
    }
}
