package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.xades.CertificateValue;

/**
 * The certificates of the signer's path (CertificateValues), each encapsulated.
 */
public class CertificateId extends XadesElement {

    private final ArrayList<CertificateValue> certificates = new ArrayList<>();

    public ArrayList<CertificateValue> getCertificates() {
        return certificates;
    }

    @Override
    protected String getElementName() {
        return "CertificateValues";
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // One rendered child per certificate, in list order. An empty list gives no children.
        byte[][] children = new byte[certificates.size()][];
        for (int i = 0; i < children.length; i++) {
            children[i] = certificates.get(i).render(namespace, indent, version);
        }
        return children;
    }

    public static CertificateId parse(Node node, int index) {
        CertificateId result = read(new CertificateId(), node, index);
        // Only EncapsulatedX509Certificate children are read, and any other child is left out of
        // the list.
        for (Node value : children(node, "EncapsulatedX509Certificate")) {
            result.certificates.add(CertificateValue.parse(value));
        }
        return result;
    }
}
