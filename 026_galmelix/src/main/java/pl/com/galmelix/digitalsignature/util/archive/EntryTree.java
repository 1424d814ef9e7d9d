/*
 * Turns flat archive entry names into a tree of ArchiveDirectory nodes under one root. addEntries
 * feeds entries to addEntry, which splits each slash-separated name, reuses or creates a directory
 * for each segment and stores a file entry itself under its last segment. Children are keyed by
 * segment name, so a repeated name replaces the earlier child.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import pl.com.galmelix.util.StringUtil;

class EntryTree
{
	private ArchiveDirectory root = null;
	final ArchiveTreePanel owner;
	
	public EntryTree(ArchiveTreePanel owner, String rootName)
	{
		this.owner = owner;
		this.root = null;
		rootName = rootName.replace('\\', '/');
		// Keeps only the last path segment: "C:\docs\a.zip" becomes "C:/docs/a.zip", the last
		// slash is at 7, and the root is named "a.zip".
		rootName = rootName.substring(rootName.lastIndexOf("/") +1);
		this.root = new ArchiveDirectory(owner, rootName);
	}
	
	public void addEntries(FileEntry[] entries)
	{
		int mode = BaseSignaturePanel.getMask();
		int i = 0;

		while(entries != null && i < entries.length){
			this.addEntry(this.root, entries[i]);
			i++;
			if(mode != 0)
				break;
		}
	}

	public void addEntry(ArchiveDirectory parent, FileEntry entry)
	{
		String name = entry.getName();
		name = name.replace('\\', '/');
		int state = BaseSignaturePanel.getState();

		String[] hierarchy = StringUtil.toTokenArray(name, "/");

		ArchiveDirectory current = parent;
		for(int i = 0; i < hierarchy.length; i++){
			Object o = entry;

			if(state != 0){
				// the last path element of a file entry is stored as the entry itself
				if(!entry.isDirectory() && i == hierarchy.length -1){
					ArchiveDirectory.childrenOf(current).put(hierarchy[i], entry);
					continue;
				}
				o = ArchiveDirectory.childrenOf(current).get(hierarchy[i]);
			}

			if(state == 0 || o instanceof ArchiveDirectory){
				current = (ArchiveDirectory)o;
			}else {
				ArchiveDirectory nextParent = new ArchiveDirectory(owner, hierarchy[i]);
				ArchiveDirectory.childrenOf(current).put(ArchiveDirectory.nameOf(nextParent), nextParent);
				current = nextParent;
			}

			if(state == 0)
				break;
		}
	}
	
	public ArchiveDirectory getRoot()
	{
		return this.root;
	}
}
