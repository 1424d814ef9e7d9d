package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The key information of a XML signature (KeyInfo): the signer's certificate data, as read from the
 * signature and written back so.
 */
public class UnsignedSignatureInfo extends XadesElement {

    public byte[] serialize(String indent, String charSet) {
        return render(Settings2.getPrefix(), indent, charSet);
    }

    @Override
    protected String getElementName() {
        return "KeyInfo";
    }

    public static UnsignedSignatureInfo parse(Node node) {
        UnsignedSignatureInfo result = new UnsignedSignatureInfo();
        result.setNode(node);
        return result;
    }
}
