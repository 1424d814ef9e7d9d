package pl.com.galmelix.digitalsignature.util.viewer;

import java.util.Map;
import java.util.TreeMap;

/**
 * A folder of the archive tree: its label and its children (sub-folders and {@link FileEntry}
 * items) by name, in name order.
 */
class EntryNode {

    private final String label;

    /**
     * TreeMap keeps children sorted by name; adding a name that exists replaces the earlier child.
     * Values are sub-folders or FileEntry items.
     */
    private final Map<String, Object> children = new TreeMap<String, Object>();

    final ArchiveViewPanel owner;

    EntryNode(ArchiveViewPanel owner, String label) {
        this.owner = owner;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, Object> getChildren() {
        return children;
    }

    /**
     * Returns the live map, not a copy, so changes through it reach this node.
     */
    static Map<String, Object> getItems(EntryNode node) {
        return node.children;
    }

    static Map<String, Object> childrenOf(EntryNode node) {
        return node.children;
    }

    static String nameOf(EntryNode node) {
        return node.label;
    }
}
