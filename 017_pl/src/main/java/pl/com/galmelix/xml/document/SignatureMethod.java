package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

/**
 * The signature method of a signature's signed info (SignatureMethod).
 */
public class SignatureMethod extends AlgorithmMethod {

    @Override
    protected String getElementName() {
        return "SignatureMethod";
    }

    public static SignatureMethod parse(Node node) {
        // Only the Algorithm attribute is read, and it is null where the node has none.
        return read(new SignatureMethod(), node);
    }
}
