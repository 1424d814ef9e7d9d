package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

/**
 * The digest algorithm of a reference, a certificate's digest or a policy's hash (DigestMethod).
 */
public class DigestMethod extends AlgorithmMethod {

    @Override
    protected String getElementName() {
        return "DigestMethod";
    }

    public static DigestMethod parse(Node node) {
        // Only the Algorithm attribute is read, and it is null where the node has none.
        return read(new DigestMethod(), node);
    }
}
