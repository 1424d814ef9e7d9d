package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

/**
 * The references to the attribute certificates' path (AttributeCertificateRefs), as read from the signature and written back so.
 */
public class NavigationDef extends XadesElement {

    @Override
    protected String getElementName() {
        return "AttributeCertificateRefs";
    }

    /**
     * Each call builds a new descriptor of the node this element was read from.
     */
    public ElementDescriptor getDescriptor() {
        return new ElementDescriptor(node);
    }

    /**
     * Keeps only the node and its index, so rendering writes that node back exactly as read.
     */
    public static NavigationDef parse(Node node, int index) {
        return read(new NavigationDef(), node, index);
    }
}
