package pl.calnodor.escape;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * DOM helper (in no part; written from its callers, with only the members they call).
 */
public final class XmlDocumentHelper {

    private XmlDocumentHelper() {
    }

    /** The document a node belongs to; a document is its own. */
    public static Document toDocument(Node node) {
        // The DOM gives a null owner document for a Document node, so a document must be returned
        // directly.
        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            return (Document) node;
        }
        return node.getOwnerDocument();
    }
}
