/*
 * Builds a tree of path nodes from the document names inside an archive. The root is named after
 * the archive's last path segment, and each segment of a document name becomes a child entry under
 * its parent. Callers construct the tree, feed documents through addItems, then read the result
 * from getRoot.
 */
package pl.com.galmelix.digitalsignature.util.view;

import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.util.StringUtil;

class PathTree
{
    private PathNode root;
    final ArchiveTreePanel owner;

    public PathTree(final ArchiveTreePanel owner, final String name)
    {
        this.owner = owner;

        root = null;

        // Backslashes become slashes so both separator styles split the same way; e.g.
        // "dir\\docs.zip" gives root name "docs.zip", while a name with no separator is kept whole
        // because lastIndexOf returns -1.
        final String normalizedName = name.replace('\\', '/');
        final String path = normalizedName.substring(normalizedName.lastIndexOf("/") + 1);

        root = new PathNode(this.owner, path);
    }

    public void addItems(final DocumentInfo[] items)
    {
        final BaseDialog[] holders = ValueEditorPanel.getHolders();
        int count = 0;

        // A null array adds nothing; each item is inserted starting from the root.
        while (items != null && count < items.length)
        {
            addItem(root, items[count]);
            count++;

            if (holders == null)
            {
                break;
            }
        }
    }

    public void addItem(final PathNode root, final DocumentInfo item)
    {
        final String p = item.getName().replace('\\', '/');
        final BaseDialog[] holders = ValueEditorPanel.getHolders();
        final String[] paths = StringUtil.toTokenArray(p, "/");
        PathNode node = root;
        int count = 0;

        // The holders array only steers the control flow of the walk.
        while (count < paths.length)
        {
            // For an invalid item, the last segment maps to the DocumentInfo itself as a leaf;
            // e.g. "a/b/x.pdf" yields node a, then node b, then x.pdf mapped to the item.
            if (holders != null && !item.isValid() && count == paths.length - 1)
            {
                PathNode.children(node).put(paths[count], item);
            }
            else
            {
                final Object existing = holders != null ? PathNode.children(node).get(paths[count]) : item;

                if (holders == null || existing instanceof PathNode)
                {
                    node = (PathNode) existing;
                }

                // A missing child, or one holding a document rather than a node, is replaced by a
                // fresh node for that segment so the walk can descend.
                if (holders == null || !(existing instanceof PathNode))
                {
                    final PathNode item2 = new PathNode(owner, paths[count]);
                    PathNode.children(node).put(PathNode.name(item2), item2);
                    node = item2;
                }
            }

            count++;

            if (holders == null)
            {
                break;
            }
        }
    }

    public PathNode getRoot()
    {
        return root;
    }
}
