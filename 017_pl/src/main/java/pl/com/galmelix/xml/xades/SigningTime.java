package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The time the signer claims to have signed at (SigningTime), as xsd:dateTime.
 */
public class SigningTime extends XadesElement {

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
        return "SigningTime";
    }

    /**
     * The time is kept as text, so any format passes through unparsed and is written back
     * unchanged.
     */
    public static SigningTime parse(Node node) {
        SigningTime result = read(new SigningTime(), node, 0);
        result.value = text(node);
        return result;
    }
}
