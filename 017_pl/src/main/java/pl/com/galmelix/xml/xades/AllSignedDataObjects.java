package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The mark that a commitment covers all the signed data objects (AllSignedDataObjects).
 */
public class AllSignedDataObjects extends XadesElement {

    @Override
    protected String getElementName() {
        // Only the element name is given here; this class defines no children.
        return "AllSignedDataObjects";
    }

    public static AllSignedDataObjects parse(Node node) {
        return read(new AllSignedDataObjects(), node, 0);
    }
}
