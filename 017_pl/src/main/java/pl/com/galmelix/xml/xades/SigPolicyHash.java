package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The digest of the signature policy document (SigPolicyHash).
 */
public class SigPolicyHash extends XadesElement {

    private DigestMethod digestMethod;

    private TextElement digestValue;

    public DigestMethod getDigestMethod() {
        return digestMethod;
    }

    public void setDigestMethod(DigestMethod digestMethod) {
        this.digestMethod = digestMethod;
    }

    public TextElement getDigestValue() {
        return digestValue;
    }

    public void setDigestValue(TextElement digestValue) {
        this.digestValue = digestValue;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // Method before value. Both are serialized by their own classes, without the namespace
        // argument that the XAdES children receive.
        return new byte[][] { digestMethod == null ? new byte[0] : digestMethod.serialize(indent, version),
                digestValue == null ? new byte[0] : digestValue.serialize(indent, version) };
    }

    @Override
    protected String getElementName() {
        return "SigPolicyHash";
    }

    /**
     * Either child may be missing. The matching field then stays null and renders as nothing.
     */
    public static SigPolicyHash parse(Node node) {
        SigPolicyHash result = read(new SigPolicyHash(), node, 0);
        Node method = child(node, "DigestMethod");
        Node value = child(node, "DigestValue");
        result.digestMethod = method == null ? null : DigestMethod.parse(method);
        result.digestValue = value == null ? null : TextElement.parse(value);
        return result;
    }
}
