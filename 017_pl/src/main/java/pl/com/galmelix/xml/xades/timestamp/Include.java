package pl.com.galmelix.xml.xades.timestamp;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * A reference to what a time-stamp covers, by URI (Include).
 */
public class Include extends XadesElement {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    protected String[] getAttributes() {
        return new String[] { "URI", uri };
    }

    @Override
    protected String getElementName() {
        return "Include";
    }

    public static Include parse(Node node) {
        Include result = read(new Include(), node, 0);
        result.uri = attribute(node, "URI");
        return result;
    }
}
