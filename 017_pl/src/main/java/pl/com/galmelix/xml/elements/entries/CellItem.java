package pl.com.galmelix.xml.elements.entries;

import pl.com.galmelix.xml.elements.ElementDescriptor;
import pl.com.galmelix.xml.elements.XadesElement;

import org.w3c.dom.Node;

/**
 * A time-stamp over the signature and the validation references (SigAndRefsTimeStamp), as read from the signature and written back so.
 */
public class CellItem extends XadesElement {

    @Override
    protected String getElementName() {
        return "SigAndRefsTimeStamp";
    }

    public ElementDescriptor getDescriptor() {
        return new ElementDescriptor(node);
    }

    public static CellItem parse(Node node, int index) {
        return read(new CellItem(), node, index);
    }
}
