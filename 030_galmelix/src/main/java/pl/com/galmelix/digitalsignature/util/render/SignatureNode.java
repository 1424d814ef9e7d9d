package pl.com.galmelix.digitalsignature.util.render;

import java.util.Map;
import java.util.TreeMap;

/**
 * A folder of the archive tree: its label and its children (sub-folders and {@link FileInfo}
 * items) by name, in name order.
 */
class SignatureNode {

    private final String label;

    /**
     * TreeMap keeps children sorted by name, and putting a child under a name already present
     * replaces the earlier child.
     */
    private final Map<String, Object> children = new TreeMap<String, Object>();

    final SignatureTreePanel source;

    SignatureNode(SignatureTreePanel source, String label) {
        this.source = source;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the map itself, so callers can add or remove children through it.
     */
    public Map<String, Object> getChildren() {
        return children;
    }

    static Map<String, Object> childrenOf(SignatureNode node) {
        return node.children;
    }

    static String keyOf(SignatureNode node) {
        return node.label;
    }
}
