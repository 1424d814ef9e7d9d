package pl.com.galmelix.xml.elements;

import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.xades.DataObjectProperties;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;

/**
 * The signed properties of a XAdES signature (SignedProperties): the signed signature properties and those of its data objects.
 */
public class ObjectContent extends XadesElement {

    private DataObjectProperties content;

    private SignedSignatureProperties signedSignatureProperties;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(DataObjectProperties content) {
        this.content = content;
    }

    public DataObjectProperties getContent() {
        return content;
    }

    /** The signed data object properties, as the signature's readers name them. */
    public DataObjectProperties getSignedDataObjectProperties() {
        return content;
    }

    public SignedSignatureProperties getSignedSignatureProperties() {
        return signedSignatureProperties;
    }

    public void setSignedSignatureProperties(SignedSignatureProperties signedSignatureProperties) {
        this.signedSignatureProperties = signedSignatureProperties;
    }

    @Override
    protected String[] getAttributes() {
        // Always one name and value pair, even when id is null; the rendering loop reads the array
        // in pairs.
        return new String[] { "Id", id };
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // SignedSignatureProperties come before SignedDataObjectProperties, the order of the XAdES
        // schema. A missing part becomes an empty array and leaves no element.
        return new byte[][] {
                signedSignatureProperties == null ? new byte[0] : signedSignatureProperties.render(namespace, indent, version),
                content == null ? new byte[0] : content.render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "SignedProperties";
    }

    /**
     * Either child may be missing and then stays null, and only the first child of each name is
     * read. The node is kept, so render writes it back as read and ignores these parsed parts.
     */
    public static ObjectContent parse(Node node) throws URISyntaxException {
        ObjectContent result = new ObjectContent();
        result.setNode(node);
        result.id = attribute(node, "Id");
        Node properties = child(node, "SignedDataObjectProperties");
        Node signatureProperties = child(node, "SignedSignatureProperties");
        result.signedSignatureProperties = signatureProperties == null ? null
                : SignedSignatureProperties.parse(signatureProperties);
        result.content = properties == null ? null : DataObjectProperties.parse(properties);
        return result;
    }
}
