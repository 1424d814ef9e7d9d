package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The mark that the signature policy is implied by the context (SignaturePolicyImplied).
 */
public class SignaturePolicyImplied extends XadesElement {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    protected String getText() {
        return value;
    }

    @Override
    protected String getElementName() {
        return "SignaturePolicyImplied";
    }

    /**
     * The element's text, if any, is kept and written back as it stands.
     */
    public static SignaturePolicyImplied parse(Node node) {
        SignaturePolicyImplied result = read(new SignaturePolicyImplied(), node, 0);
        result.value = text(node);
        return result;
    }
}
