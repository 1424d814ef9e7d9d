/*
 * Builds a name tree of ArchiveNode objects from ArchiveEntry paths, rooted at a node named after
 * the archive file. addEntry walks each path one segment at a time, reusing or creating
 * intermediate nodes, and stores a file entry itself under its last segment.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import pl.com.galmelix.util.StringUtil;

class EntryTree {

	private ArchiveNode root;

	/* package */final ArchiveBrowser owner;

	public EntryTree(ArchiveBrowser owner, String fileName) {
		super();

		this.owner = owner;
		this.root = null;

		// Backslashes become slashes first so that only the last segment is kept: "C:\docs\a.zip"
		// gives a root named "a.zip".
		fileName = fileName.replace('\\', '/');

		int i = fileName.lastIndexOf("/");
		fileName = fileName.substring(i + 1);

		this.root = new ArchiveNode(owner, fileName);
	}

	public void addEntries(ArchiveEntry[] e) {
		for (int i = 0; e != null && i < e.length; i++) {
			addEntry(root, e[i]);

			if (DigitalSignaturePanel.isUninitialized()) {
				break;
			}
		}
	}

	public void addEntry(ArchiveNode root, ArchiveEntry e) {

		String path = e.getPath();
		path = path.replace('\\', '/');

		String[] entries = StringUtil.toTokenArray(path, "/");

		ArchiveNode n = root;
		for (int i = 0; i < entries.length; i++) {

			// For "a/b/c.txt" the walk passes through or creates nodes a and b, then puts the
			// entry itself under "c.txt" in b.
			if (!e.isDirectory()
					&& i == entries.length - 1) {
				// the last part of a file path names the entry itself
				ArchiveNode.getChildren(n)
					.put(entries[i], e);
			} else {
				Object box = ArchiveNode.getChildren(n)
					.get(entries[i]);

				if (box instanceof ArchiveNode) {
					n = (ArchiveNode) box;
				} else {
					// no node with that name exists yet, so create it
					ArchiveNode created = new ArchiveNode(owner, entries[i]);
					ArchiveNode.getChildren(n)
						.put(ArchiveNode.getName(created), created);
					n = created;
				}
			}

			if (DigitalSignaturePanel.isUninitialized()) {
				break;
			}
		}
	}

	public ArchiveNode getRoot() {
		return root;
	}

}
