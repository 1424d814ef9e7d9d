package pl.com.galmelix.xml.dsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.elements.XadesElement;
import pl.com.galmelix.xml.xades.StringElement;

/**
 * A certificate's issuer and serial number (IssuerSerial, of the XML-DSig type X509IssuerSerialType).
 */
public class X509IssuerSerial extends XadesElement {

    private String issuerName;

    private StringElement serialNumber;

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    /** The serial number, decimal. */
    public StringElement getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(StringElement serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // The children take the Settings2 prefix, not the namespace passed in.
        String prefix = Settings2.getPrefix();
        // The serial is written from the StringElement's text, and is null where none is set.
        return new byte[][] { textChild(prefix + "X509IssuerName", issuerName, indent, version),
                textChild(prefix + "X509SerialNumber", serialNumber == null ? null : serialNumber.getText(), indent, version) };
    }

    @Override
    protected String getElementName() {
        return "IssuerSerial";
    }

    public static X509IssuerSerial parse(Node node) {
        // Index 0, as the other single elements pass. The fields are set after read, from the
        // node.
        X509IssuerSerial result = read(new X509IssuerSerial(), node, 0);
        result.issuerName = text(child(node, "X509IssuerName"));
        Node serialNumber = child(node, "X509SerialNumber");
        // A missing X509SerialNumber leaves the serial null.
        result.serialNumber = serialNumber == null ? null : StringElement.parse(serialNumber);
        return result;
    }
}
