/*
 * Builds a tree of EntryNode objects from FileEntry path names. The tree is rooted at a node named
 * after the last segment of a label. Each entry's path is split on "/" and walked from the root,
 * which reuses or creates a directory node for each segment and stores the entry itself under its
 * final segment.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import pl.com.galmelix.util.StringUtil;

class FileTreeBuilder {

	private EntryNode root = null;
	final ArchiveViewPanel owner;

	/**
	 * 
	 * @param label
	 */
	public FileTreeBuilder(ArchiveViewPanel owner, String label) {
		this.owner = owner;
		// Backslashes become slashes first, so "C:\docs\a.zip" yields the root name "a.zip".
		String l = label.replace('\\', '/');
		l = l
			.substring(l.lastIndexOf("/") + 1); //$NON-NLS-1$
		root = new EntryNode(owner, l);
	}

	/**
	 * 
	 * @param entries
	 */
	public void addAll(FileEntry[] entries) {
		
		int state = BasePanel.getState();

		// A null array adds nothing; when getState() is 0 the loop stops after the first entry.
		for (int i = 0; entries != null
			&& i < entries.length; i++) {
			addEntry(root, entries[i]);
			if (state == 0) {
				break;
			}
		}
	}

	/**
	 * 
	 * @param root
	 * @param entry
	 */
	public void addEntry(EntryNode root, FileEntry entry) {

		int state = BasePanel.getState();
		
		String n = entry.getName().replace('\\', '/');
		// "dir/sub/f.txt" becomes three tokens: nodes "dir" and "sub" are reused or created, and
		// "f.txt" maps to the entry.
		String[] split = StringUtil.toTokenArray(n, "/"); //$NON-NLS-1$
		EntryNode current = root;
		for (int i = 0; i < split.length; i++) {

			Object obj = entry;
			if (state != 0) {
				if (!(entry.isFolder())
					&& i == split.length - 1) {
					// The final segment of a non-folder entry is a leaf, so the loop skips node
					// handling for it.
					EntryNode.childrenOf(current).put(split[i], entry);
					continue;
				}
				obj = EntryNode.childrenOf(current).get(
					split[i]);
			}
			// A missing child, or one that is a FileEntry rather than an EntryNode, is replaced by
			// a new directory node under the same name.
			if (state != 0
				&& (obj == null
				|| !(obj instanceof EntryNode))) {
				EntryNode tempN = new EntryNode(
					owner, split[i]);
				EntryNode.childrenOf(current).put(
					EntryNode.nameOf(tempN), tempN);
				current = tempN;
			} else {
				current = (EntryNode) obj;
			}
			if (state == 0) {
				break;
			}
		}
	}

	/**
	 * 
	 * @return EntryNode
	 */
	public EntryNode getRoot() {
		return root;
	}

}
