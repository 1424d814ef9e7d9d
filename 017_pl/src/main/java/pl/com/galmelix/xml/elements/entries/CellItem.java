package pl.com.galmelix.xml.elements.entries;

import pl.com.galmelix.xml.elements.ElementDescriptor;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.elements.SignedObject;

import org.w3c.dom.Node;

/**
 * A time-stamp over the signature and the validation references (SigAndRefsTimeStamp), as read from the signature and written back so;
 * one made for a signature extended to XAdES-A holds its canonicalization method (none for the
 * default) and the encapsulated token.
 */
public class CellItem extends SignedObject {
    private CanonicalizationMethod canonicalizationMethod;
    public CanonicalizationMethod getCanonicalizationMethod() {
        return canonicalizationMethod;
    }
    public void setCanonicalizationMethod(CanonicalizationMethod canonicalizationMethod) {
        this.canonicalizationMethod = canonicalizationMethod;
    }
    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // The method comes before the token, and a missing one writes nothing. A read entry is
        // written from its node instead.
        return new byte[][] {
                canonicalizationMethod == null ? new byte[0] : canonicalizationMethod.serialize(indent, version),
                getDigestValue() == null ? new byte[0] : getDigestValue().render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "SigAndRefsTimeStamp";
    }

    /**
     * A new descriptor on every call, built on the node read.
     */
    public ElementDescriptor getDescriptor() {
        return new ElementDescriptor(node);
    }

    public static CellItem parse(Node node, int index) {
        // The token is read first through readToken, then the first CanonicalizationMethod child.
        // Without that child the method stays null.
        CellItem result = readToken(new CellItem(), node, index);
        Node canonicalization = child(node, "CanonicalizationMethod");
        result.canonicalizationMethod = canonicalization == null ? null : CanonicalizationMethod.parse(canonicalization);
        return result;
    }
}
