package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

/**
 * The canonicalization method of a signature's signed info (CanonicalizationMethod).
 */
public class CanonicalizationMethod extends AlgorithmMethod {

    @Override
    protected String getElementName() {
        return "CanonicalizationMethod";
    }

    public static CanonicalizationMethod parse(Node node) {
        // Only the Algorithm attribute is read. A node without one gives a null value.
        return read(new CanonicalizationMethod(), node);
    }
}
