package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

/**
 * A time-stamp token encapsulated in a XAdES time-stamp (EncapsulatedTimeStamp): its Base64 DER and Id.
 */
public class DigestValue extends XadesElement {

    private String id;

    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    protected String[] getAttributes() {
        // A null value is passed where the Id is absent.
        return new String[] { "Id", id };
    }

    @Override
    protected String getText() {
        return value;
    }

    @Override
    protected String getElementName() {
        return "EncapsulatedTimeStamp";
    }

    public static DigestValue parse(Node node) {
        DigestValue result = read(new DigestValue(), node, 0);
        result.id = attribute(node, "Id");
        // The Base64 text is kept as read.
        result.value = text(node);
        return result;
    }
}
