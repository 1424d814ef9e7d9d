package pl.com.galmelix.xml.elements.timestamp;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * What a XAdES 1.1.1 time-stamp covers, by URI (HashDataInfo).
 */
public class TimeStampIncludes extends XadesElement {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    protected String[] getAttributes() {
        // The attribute name is lower-case "uri", matching parse. It is always written, even when
        // null.
        return new String[] { "uri", uri };
    }

    @Override
    protected String getElementName() {
        return "HashDataInfo";
    }

    public static TimeStampIncludes parse(Node node) {
        // Always index 0.
        TimeStampIncludes result = read(new TimeStampIncludes(), node, 0);
        result.uri = attribute(node, "uri");
        return result;
    }
}
