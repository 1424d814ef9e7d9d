package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The encoding of a signed data object, a URI (Encoding).
 */
public class DataEncoding extends XadesElement {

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
        return "Encoding";
    }

    /**
     * The text is kept as a string. It is not parsed or checked as a URI.
     */
    public static DataEncoding parse(Node node) {
        DataEncoding result = read(new DataEncoding(), node, 0);
        result.value = text(node);
        return result;
    }
}
