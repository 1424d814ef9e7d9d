package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

/**
 * The references to the revocation data of the signer's certificate path (CompleteRevocationRefs), as read from the signature and written back so.
 */
public class FooterDef extends XadesElement {

    @Override
    protected String getElementName() {
        return "CompleteRevocationRefs";
    }

    public ElementDescriptor getDescriptor() {
        return new ElementDescriptor(node);
    }

    public static FooterDef parse(Node node, int index) {
        return read(new FooterDef(), node, index);
    }
}
