package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * An encapsulated value of the validation data (a certificate, CRL or OCSP response): its
 * Base64 text.
 */
public abstract class EncapsulatedValue extends XadesElement {

    private String base64;

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    @Override
    protected String getText() {
        return base64;
    }

    /**
     * Binds the node and takes its text as the Base64 value without decoding it. Returns the same
     * instance.
     */
    protected static <T extends EncapsulatedValue> T read(T value, Node node) {
        value.setNode(node);
        value.setBase64(text(node));
        return value;
    }
}
