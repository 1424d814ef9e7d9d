package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The description of a signed data object (Description).
 */
public class DataDescription extends XadesElement {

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
        return "Description";
    }

    /**
     * The whole text of the node becomes the value. No child elements are read.
     */
    public static DataDescription parse(Node node) {
        DataDescription result = read(new DataDescription(), node, 0);
        result.value = text(node);
        return result;
    }
}
