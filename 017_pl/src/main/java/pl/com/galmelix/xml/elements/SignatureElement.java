package pl.com.galmelix.xml.elements;

import java.net.URISyntaxException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.xml.XmlException;

/**
 * The XAdES qualifying properties of a XML signature (QualifyingProperties), with its unsigned properties.
 */
public class SignatureElement extends XadesElement {

    private QualifyingProperties qualifyingProperties;

    private ObjectContent object;

    private String id;

    private String target;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The signature the properties qualify, a same-document URI (its Target attribute). */
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setSignedProperties(ObjectContent signedProperties) {
        this.object = signedProperties;
    }

    @Override
    protected String[] getAttributes() {
        // Both pairs are always present, Id first and then Target, even when a value is null.
        return new String[] { "Id", id, "Target", target };
    }

    public QualifyingProperties getQualifyingProperties() {
        return qualifyingProperties;
    }

    public void setQualifyingProperties(QualifyingProperties qualifyingProperties) {
        this.qualifyingProperties = qualifyingProperties;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // SignedProperties come before UnsignedProperties, as in the XAdES schema; a missing part
        // writes no bytes.
        return new byte[][] { object == null ? new byte[0] : object.render(namespace, indent, version),
                qualifyingProperties == null ? new byte[0] : qualifyingProperties.render(namespace, indent, version) };
    }

    /** The signed properties. */
    public ObjectContent getObject() {
        return object;
    }

    /** The signed properties, as the signature's readers name them. */
    public ObjectContent getSignedProperties() {
        return object;
    }

    /** The form qualifying properties give a signature at least: XAdES-BES (its unsigned properties may raise it). */
    public SignatureType getSignatureType() {
        // Always XAdES-BES, whatever was read; nothing here inspects the unsigned properties.
        return SignatureType.XAdES_BES;
    }

    /** The namespace prefix of the properties as read, with its colon; none for new ones. */
    public String getPrefix() {
        // For example, a node read as xades:QualifyingProperties gives "xades:". A node without a
        // prefix, or no node at all, gives "", and names are then written unprefixed.
        return node == null || node.getPrefix() == null ? "" : node.getPrefix() + ":";
    }

    /** The properties as XML, under the prefix they were read with. */
    public byte[] serialize(String indent, String charSet) {
        // A read node is serialized as it stands, so prefix and indent only shape properties that
        // were built new.
        return render(getPrefix(), indent, charSet);
    }

    @Override
    protected String getElementName() {
        return "QualifyingProperties";
    }

    /**
     * Unsigned properties are parsed before signed ones, so a failure there is raised first.
     * Either part may be missing and then stays null.
     */
    public static SignatureElement parse(Node node) throws XmlException, DOMException, URISyntaxException,
            CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
        SignatureElement result = new SignatureElement();
        result.setNode(node);
        result.id = attribute(node, "Id");
        result.target = attribute(node, "Target");
        Node properties = child(node, "UnsignedProperties");
        result.qualifyingProperties = properties == null ? null : QualifyingProperties.parse(properties);
        Node signed = child(node, "SignedProperties");
        result.object = signed == null ? null : ObjectContent.parse(signed);
        return result;
    }
}
