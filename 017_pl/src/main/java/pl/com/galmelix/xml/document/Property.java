package pl.com.galmelix.xml.document;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * A reference of a signature's signed info (Reference): the location of the data it signs, in its
 * URI attribute; written back as read.
 */
public class Property extends XadesElement {

    private URI location;

    public URI getLocation() {
        return location;
    }

    public void setLocation(URI location) {
        this.location = location;
    }

    public byte[] serialize(String indent, String charSet) {
        return render(Settings2.getPrefix(), indent, charSet);
    }

    @Override
    protected String getElementName() {
        return "Reference";
    }

    public static Property parse(Node node) throws URISyntaxException {
        Property result = new Property();
        result.setNode(node);
        Node uri = node.getAttributes() == null ? null : node.getAttributes().getNamedItem("URI");
        result.setLocation(uri == null ? null : new URI(uri.getNodeValue()));
        return result;
    }
}
