package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

/**
 * A time-stamp over the signature value (SignatureTimeStamp), as read from the signature and
 * written back so.
 */
public class SectionDef extends XadesElement {

    @Override
    protected String getElementName() {
        return "SignatureTimeStamp";
    }

    public static SectionDef parse(Node node, int index) {
        return read(new SectionDef(), node, index);
    }
}
