package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

/**
 * The place where the signature was made (SignatureProductionPlace), which the signing properties
 * carry into the signed signature properties; kept as read.
 */
public class ProductionPlace extends XadesElement {

    @Override
    protected String getElementName() {
        return "SignatureProductionPlace";
    }

    public static ProductionPlace parse(Node node) {
        // Always index 0, unlike the repeated elements, which take their index from the caller.
        return read(new ProductionPlace(), node, 0);
    }
}
