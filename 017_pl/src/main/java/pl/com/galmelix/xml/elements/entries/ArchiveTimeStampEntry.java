package pl.com.galmelix.xml.elements.entries;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.ElementDescriptor;
import pl.com.galmelix.xml.elements.XadesElement;

/**
 * A time-stamp over the signature and all its validation data (ArchiveTimeStamp), as read from the
 * signature and written back so.
 */
public class ArchiveTimeStampEntry extends XadesElement {

    @Override
    protected String getElementName() {
        return "ArchiveTimeStamp";
    }

    public ElementDescriptor getDescriptor() {
        return new ElementDescriptor(node);
    }

    public static ArchiveTimeStampEntry parse(Node node, int index) {
        return read(new ArchiveTimeStampEntry(), node, index);
    }
}
