/*
 * Builds a tree of SignatureNode objects that mirrors the folder paths in the names of FileInfo
 * entries, under a root node named after the last path segment of the root entry name. Each name
 * has its backslashes turned into slashes and is split on "/". Folder segments reuse a matching
 * child node or create one. A disabled entry ends in its FileInfo itself as a leaf, while an
 * enabled one ends in a node.
 */
package pl.com.galmelix.digitalsignature.util.render;

import pl.com.galmelix.util.StringUtil;

/**
 * TreeBuilder provides method <code>addEntries(FileInfo[] fileInfos)</code>
 * to build structure of <code>SignatureNodes</code>,
 * representing directory/file hierarchy represented by <code>fileInfos</code>.
 */
class TreeBuilder {

    private SignatureNode root;
    final SignatureTreePanel source;

    public TreeBuilder(SignatureTreePanel source, String rootEntryName) {
        this.source = source;
        this.root = null;
        String rootName = rootEntryName.replace('\\', '/');

        // Keeps only the last segment, e.g. "C:\dir\pack.zip" becomes "pack.zip"; with no slash,
        // lastIndexOf gives -1, so the whole name stays.
        rootName = rootName.substring(rootName.lastIndexOf("/") + 1);

        this.root = new SignatureNode(source, rootName);
    }

    public void addEntries(FileInfo[] files) {
        int i = 0;

        // A null array adds nothing.
        while (files != null && i < files.length) {
            addEntry(root, files[i]);
            ++i;
        }
    }

    public void addEntry(SignatureNode parent, FileInfo newEntry) {
        String entryName = newEntry.getName().replace('\\', '/');

        SignatureNode currentNode = parent;
        String[] currentEntryParts = StringUtil.toTokenArray(entryName, "/");

        int i = 0;
        while (i < currentEntryParts.length) {
            // The FileInfo replaces any value already stored under that segment.
            if (!newEntry.isEnabled() && i == currentEntryParts.length - 1) {
                SignatureNode.childrenOf(currentNode).put(currentEntryParts[i], newEntry);

            } else {
                final Object o = SignatureNode.childrenOf(currentNode).get(currentEntryParts[i]);

                // A FileInfo stored under this segment is not descended into; a new node is made
                // instead.
                if (o != null && o instanceof SignatureNode) {
                    currentNode = (SignatureNode) o;
                } else {
                    SignatureNode newNode = new SignatureNode(source, currentEntryParts[i]);
                    SignatureNode.childrenOf(currentNode).put(SignatureNode.keyOf(newNode), newNode);
                    currentNode = newNode;
                }
            }
            ++i;
        }
    }

    public SignatureNode getRoot() {
        return root;
    }
}
