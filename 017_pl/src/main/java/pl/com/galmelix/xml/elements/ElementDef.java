package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.document.XadesSignature;

/**
 * A counter signature of the signature (CounterSignature), as read from the signature and written
 * back so.
 */
public class ElementDef extends XadesElement {

    private XadesSignature signature;

    /** A new counter signature holds the signature it is made of. */
    public void setSignature(XadesSignature signature) {
        this.signature = signature;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // With no signature set, no children are written from here.
        return signature == null ? new byte[0][] : new byte[][] { signature.generateSignature(indent, version) };
    }

    @Override
    protected String getElementName() {
        return "CounterSignature";
    }

    public ElementDescriptor getDescriptor() {
        return new ElementDescriptor(node);
    }

    /** The counter signature's own ds:Signature, or null where it holds none. */
    public XadesSignature getSignature() {
        // A signature set in code takes precedence over the node.
        if (signature != null)
            return signature;
        // The first child whose local name matches is parsed. With no node, or no such child, the
        // result is null. getLocalName is null for a node created without namespaces, so such a
        // child never matches.
        for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (XadesSignature.elementName.equals(child.getLocalName())) {
                try {
                    return XadesSignature.parse(child);
                } catch (Exception ex) {
                    // Any parse error is rethrown unchecked, with its message and cause.
                    throw new IllegalArgumentException(ex.getMessage(), ex);
                }
            }
        }
        return null;
    }

    public static ElementDef parse(Node node, int index) {
        return read(new ElementDef(), node, index);
    }
}
