package pl.com.galmelix.xml.elements.entries;

import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.elements.ElementDescriptor;
import pl.com.galmelix.xml.elements.SignedObject;

import org.w3c.dom.Node;

/**
 * A time-stamp over the validation references (RefsOnlyTimeStamp), as read from the signature and written back so.
 */
public class RefsTimeStampEntry extends SignedObject {

    @Override
    protected String getElementName() {
        return "RefsOnlyTimeStamp";
    }

    public ElementDescriptor getDescriptor() {
        return new ElementDescriptor(node);
    }

    public CanonicalizationMethod getCanonicalizationMethod() {
        Node method = child(node, "CanonicalizationMethod");
        return method == null ? null : CanonicalizationMethod.parse(method);
    }

    public static RefsTimeStampEntry parse(Node node, int index) {
        return readToken(new RefsTimeStampEntry(), node, index);
    }
}
