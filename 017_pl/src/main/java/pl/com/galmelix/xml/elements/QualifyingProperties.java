package pl.com.galmelix.xml.elements;

import java.net.URISyntaxException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;

/**
 * The unsigned properties of a XAdES signature (UnsignedProperties); its unsigned signature
 * properties are the template the validation data is read from.
 */
public class QualifyingProperties extends XadesElement {

    /** The namespace of XAdES 1.1.1, whose signature time-stamps have their older form. */
    static final String XADES_111 = "http://uri.etsi.org/01903/v1.1.1#";

    private XmlTemplate template;

    private String id;

    /** The Id of new unsigned properties. */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    protected String[] getAttributes() {
        // With a null id no Id attribute is written at all, rather than a pair with a null value.
        return id == null ? new String[0] : new String[] { "Id", id };
    }

    public XmlTemplate getTemplate() {
        return template;
    }

    public void setTemplate(XmlTemplate template) {
        this.template = template;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // At most one child; without a template the element renders empty.
        return template == null ? new byte[0][] : new byte[][] { template.render(namespace, indent, version) };
    }

    /** The unsigned signature properties, as the signature's readers name them. */
    public XmlTemplate getSignedProperties() {
        return template;
    }

    @Override
    protected String getElementName() {
        return "UnsignedProperties";
    }

    /**
     * Without an UnsignedSignatureProperties child the template stays null.
     */
    public static QualifyingProperties parse(Node node) throws XmlException, DOMException, URISyntaxException,
            CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
        QualifyingProperties result = new QualifyingProperties();
        result.setNode(node);
        Node signatureProperties = child(node, "UnsignedSignatureProperties");
        if (signatureProperties != null) {
            // The form flag comes from the namespace of this UnsignedProperties node: 1 for XAdES
            // 1.1.1, and 0 for any other namespace or none.
            result.template = XmlTemplate.parse(signatureProperties, XADES_111.equals(node.getNamespaceURI()) ? 1 : 0);
        }
        return result;
    }
}
