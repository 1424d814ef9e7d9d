package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

/**
 * The revocation data of the attribute certificates (AttributeRevocationValues), as read from the signature and written back so.
 */
public class MetadataDef extends XadesElement {

    @Override
    protected String getElementName() {
        return "AttributeRevocationValues";
    }

    public ElementDescriptor getDescriptor() {
        // Built anew from the node on each call. A null node gives an empty Id and place "0".
        return new ElementDescriptor(node);
    }

    public static MetadataDef parse(Node node, int index) {
        return read(new MetadataDef(), node, index);
    }
}
