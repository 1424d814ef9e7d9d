package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

/**
 * A reference to what a time-stamp covers, by URI (Include).
 */
public class IncludeUri extends XadesElement {

    private URI uri;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    @Override
    protected String[] getAttributes() {
        // A null value is passed where the URI is absent.
        return new String[] { "URI", uri == null ? null : uri.toString() };
    }

    @Override
    protected String getElementName() {
        return "Include";
    }

    public static IncludeUri parse(Node node) throws URISyntaxException {
        IncludeUri result = read(new IncludeUri(), node, 0);
        String uri = attribute(node, "URI");
        // A malformed URI throws URISyntaxException to the caller. An absent one leaves the field
        // null.
        result.uri = uri == null ? null : new URI(uri);
        return result;
    }
}
