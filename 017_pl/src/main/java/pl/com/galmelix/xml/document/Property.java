package pl.com.galmelix.xml.document;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.XadesElement;
import pl.com.galmelix.xml.model.TransformStep;

/**
 * A reference of a signature's signed info (Reference): the location of the data it signs, in its
 * URI attribute, its Id and Type, the transforms applied to the data, the digest method and the
 * digest; written back as read.
 */
public class Property extends XadesElement {

    private URI location;

    private String id;

    private String type;

    private Batch transforms;

    private DigestMethod digestMethod;

    private TextElement digestValue;

    public URI getLocation() {
        return location;
    }

    public void setLocation(URI location) {
        this.location = location;
    }

    /** The location, as the signers name it. */
    public URI getUri() {
        return location;
    }

    public void setUri(URI uri) {
        this.location = uri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The transforms (Transforms), null for none. */
    public Batch getBatch() {
        return transforms;
    }

    /** The transforms as text: their algorithms, space-separated; empty for none. */
    public String getTransforms() {
        // Each algorithm is followed by a space, so non-empty text ends in one. Two transforms A
        // and B give "A B ".
        StringBuilder text = new StringBuilder();
        if (transforms != null) {
            for (TransformStep step : transforms.getItems()) {
                text.append(step.getAlgorithm()).append(' ');
            }
        }
        return text.toString();
    }

    public void setTransforms(Batch transforms) {
        this.transforms = transforms;
    }

    public DigestMethod getDigestMethod() {
        return digestMethod;
    }

    public void setDigestMethod(DigestMethod digestMethod) {
        this.digestMethod = digestMethod;
    }

    public TextElement getDigestValue() {
        return digestValue;
    }

    public void setDigestValue(TextElement digestValue) {
        this.digestValue = digestValue;
    }

    public byte[] serialize(String indent, String charSet) {
        return render(Settings2.getPrefix(), indent, charSet);
    }

    @Override
    protected String[] getAttributes() {
        // Name and value pairs in the order Id, URI, Type. Where one is absent, a null value is
        // passed.
        return new String[] { "Id", id, "URI", location == null ? null : location.toString(), "Type", type };
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // Children in the order Transforms, DigestMethod, DigestValue, and a missing one adds an
        // empty array. Transforms gets the namespace passed in, while the other two take the
        // Settings2 prefix through their own serialize.
        return new byte[][] { transforms == null ? new byte[0] : transforms.serialize(namespace, indent, version),
                digestMethod == null ? new byte[0] : digestMethod.serialize(indent, version),
                digestValue == null ? new byte[0] : digestValue.serialize(indent, version) };
    }

    @Override
    protected String getElementName() {
        return "Reference";
    }

    public static Property parse(Node node) throws URISyntaxException, XmlException {
        Property result = new Property();
        // The node is kept before the fields are read from it.
        result.setNode(node);
        String uri = attribute(node, "URI");
        // A malformed URI throws URISyntaxException from here. An absent one leaves the location
        // null.
        result.setLocation(uri == null ? null : new URI(uri));
        result.id = attribute(node, "Id");
        result.type = attribute(node, "Type");
        // Each missing child leaves its field null. The remaining children are not kept in fields.
        Node transforms = child(node, "Transforms");
        Node method = child(node, "DigestMethod");
        Node value = child(node, "DigestValue");
        result.transforms = transforms == null ? null : Batch.parse(transforms);
        result.digestMethod = method == null ? null : DigestMethod.parse(method);
        result.digestValue = value == null ? null : TextElement.parse(value);
        return result;
    }

    /** Reads a reference where a malformed URI is a read error (024's data and key elements read theirs so). */
    public static Property read(Node node) throws XmlException {
        try {
            // Only URISyntaxException is converted. An XmlException from parse passes through
            // unchanged.
            return parse(node);
        } catch (URISyntaxException e) {
            // The message and cause are kept.
            throw new XmlException(e.getMessage(), e);
        }
    }
}
