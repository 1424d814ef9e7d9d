package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

/**
 * The certificates of the attribute authorities (AttrAuthoritiesCertValues), as read from the signature and written back so.
 */
public class HyperlinkDef extends XadesElement {

    @Override
    protected String getElementName() {
        return "AttrAuthoritiesCertValues";
    }

    public ElementDescriptor getDescriptor() {
        // Built anew from the node on each call. A null node gives an empty Id and place "0".
        return new ElementDescriptor(node);
    }

    public static HyperlinkDef parse(Node node, int index) {
        return read(new HyperlinkDef(), node, index);
    }
}
