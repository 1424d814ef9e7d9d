package pl.com.galmelix.digitalsignature.util.archive;

import java.util.Map;
import java.util.TreeMap;

/**
 * A folder of the archive tree: its name and its children (sub-folders and
 * {@link FileEntry} items) by name, in name order.
 */
class ArchiveDirectory {

    private final String name;

    /**
     * TreeMap keeps children sorted by name with one child per name; putting a name again replaces
     * the earlier child.
     */
    private final Map<String, Object> children = new TreeMap<String, Object>();

    final ArchiveTreePanel owner;

    ArchiveDirectory(ArchiveTreePanel owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live map, so changes made by callers change the tree itself.
     */
    public Map<String, Object> getEntries() {
        return children;
    }

    static Map<String, Object> childrenOf(ArchiveDirectory directory) {
        return directory.children;
    }

    static String nameOf(ArchiveDirectory directory) {
        return directory.name;
    }
}
