package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

/**
 * The references to the attribute certificates' revocation data (AttributeRevocationRefs), as read from the signature and written back so.
 */
public class TableDef extends XadesElement {

    @Override
    protected String getElementName() {
        return "AttributeRevocationRefs";
    }

    public ElementDescriptor getDescriptor() {
        return new ElementDescriptor(node);
    }

    /**
     * Keeps only the node and its index, so rendering writes that node back exactly as read.
     */
    public static TableDef parse(Node node, int index) {
        return read(new TableDef(), node, index);
    }
}
