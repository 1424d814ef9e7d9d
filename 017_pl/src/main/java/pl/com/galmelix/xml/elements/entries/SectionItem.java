package pl.com.galmelix.xml.elements.entries;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * A time-stamp over the signature value in the form of XAdES 1.1.1 (SignatureTimeStamp), as read
 * from the signature and written back so.
 */
public class SectionItem extends XadesElement {

    @Override
    protected String getElementName() {
        return "SignatureTimeStamp";
    }

    public static SectionItem parse(Node node, int index) {
        return read(new SectionItem(), node, index);
    }
}
