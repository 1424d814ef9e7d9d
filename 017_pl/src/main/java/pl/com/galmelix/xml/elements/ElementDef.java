package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

/**
 * A counter signature of the signature (CounterSignature), as read from the signature and written
 * back so.
 */
public class ElementDef extends XadesElement {

    @Override
    protected String getElementName() {
        return "CounterSignature";
    }

    public ElementDescriptor getDescriptor() {
        return new ElementDescriptor(node);
    }

    public static ElementDef parse(Node node, int index) {
        return read(new ElementDef(), node, index);
    }
}
