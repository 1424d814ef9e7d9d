package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The key information of a XML signature (KeyInfo): the signer's certificate data, as read from the
 * signature and written back so; one the signers build holds the signer's certificate (X509Data).
 */
public class UnsignedSignatureInfo extends XadesElement {

    /** The signer's certificate, Base64 DER, where the signers set it. */
    private String certificate;

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public byte[] serialize(String indent, String charSet) {
        return render(Settings2.getPrefix(), indent, charSet);
    }

    @Override
    protected String getElementName() {
        return "KeyInfo";
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // Without a certificate, no children are written from here.
        if (certificate == null) {
            return new byte[0][];
        }
        // X509Data wraps a single X509Certificate, which is indented one space deeper than
        // X509Data.
        String data = namespace + "X509Data";
        XmlWriter writer = new XmlWriter(indent, version);
        writer.writeIndented(data);
        writer.writeRaw(">");
        writer.writeRawBytes(textChild(namespace + "X509Certificate", certificate, indent + " ", version));
        writer.writeRaw("</" + data + ">");
        return new byte[][] { writer.getOutput() };
    }

    public static UnsignedSignatureInfo parse(Node node) {
        UnsignedSignatureInfo result = new UnsignedSignatureInfo();
        // Only the node is kept, so the certificate stays null after a parse.
        result.setNode(node);
        return result;
    }
}
