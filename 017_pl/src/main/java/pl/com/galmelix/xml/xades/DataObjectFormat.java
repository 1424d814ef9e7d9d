package pl.com.galmelix.xml.xades;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The format of a signed data object (DataObjectFormat): the reference it describes, its
 * description, MIME type and encoding.
 */
public class DataObjectFormat extends XadesElement {

    private URI objectReference;

    private DataDescription description;

    private StringElement mimeType;

    private DataEncoding encoding;

    public URI getObjectReference() {
        return objectReference;
    }

    public void setObjectReference(URI objectReference) {
        this.objectReference = objectReference;
    }

    public DataDescription getDescription() {
        return description;
    }

    public void setDescription(DataDescription description) {
        this.description = description;
    }

    public StringElement getMimeType() {
        return mimeType;
    }

    public void setMimeType(StringElement mimeType) {
        this.mimeType = mimeType;
    }

    public DataEncoding getEncoding() {
        return encoding;
    }

    public void setEncoding(DataEncoding encoding) {
        this.encoding = encoding;
    }

    @Override
    protected String[] getAttributes() {
        // A name and value pair. The value is null when no reference is set.
        return new String[] { "ObjectReference", objectReference == null ? null : objectReference.toString() };
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // Fixed order: Description, MimeType, Encoding, with an empty array for any that is unset.
        // MimeType is renamed first because a StringElement writes itself as Description unless
        // named otherwise. named changes the element itself.
        return new byte[][] { description == null ? new byte[0] : description.render(namespace, indent, version),
                mimeType == null ? new byte[0] : mimeType.named("MimeType").render(namespace, indent, version),
                encoding == null ? new byte[0] : encoding.render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "DataObjectFormat";
    }

    /**
     * Throws URISyntaxException when ObjectReference is present but is not a valid URI. A missing
     * attribute leaves objectReference null.
     */
    public static DataObjectFormat parse(Node node) throws URISyntaxException {
        DataObjectFormat result = read(new DataObjectFormat(), node, 0);
        String reference = attribute(node, "ObjectReference");
        result.objectReference = reference == null ? null : new URI(reference);
        Node description = child(node, "Description");
        Node mimeType = child(node, "MimeType");
        Node encoding = child(node, "Encoding");
        result.description = description == null ? null : DataDescription.parse(description);
        result.mimeType = mimeType == null ? null : StringElement.parse(mimeType);
        result.encoding = encoding == null ? null : DataEncoding.parse(encoding);
        return result;
    }
}
