package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.document.XadesSignature;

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

    /** The counter signature's own ds:Signature, or null where it holds none. */
    public XadesSignature getSignature() {
        for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (XadesSignature.elementName.equals(child.getLocalName())) {
                try {
                    return XadesSignature.parse(child);
                } catch (Exception ex) {
                    throw new IllegalArgumentException(ex.getMessage(), ex);
                }
            }
        }
        return null;
    }

    public static ElementDef parse(Node node, int index) {
        return read(new ElementDef(), node, index);
    }
}
