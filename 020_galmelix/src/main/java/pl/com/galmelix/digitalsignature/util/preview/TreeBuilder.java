/*
 * Builds a directory tree from archive entries: each entry's path is split on slashes and walked
 * down from the root, creating DirNode levels as needed, and a file's last segment maps to the
 * FileEntry itself.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import pl.com.galmelix.util.StringUtil;

class TreeBuilder
	{
		public TreeBuilder(ArchiveViewer o, String rootName)
			{
				this.owner = o;
				this.root = null;
				// The root keeps only the last path segment under either separator, so
				// C:\docs\a.zip becomes a.zip.
				rootName = rootName.replace('\\', '/');
				int position = rootName.lastIndexOf("/");
				rootName = rootName.substring(position + 1);
				this.root = new DirNode(o, rootName);
			}

		public void addEntries(FileEntry[] entries)
			{
				for (int i = 0; entries != null && i < entries.length; i++)
					addEntry(this.root, entries[i]);
			}

		public void addEntry(DirNode r, FileEntry f)
			{
				String name = f.getName().replace('\\', '/');
				String[] nodes = StringUtil.toTokenArray(name, "/");
				int i = 0;
				DirNode currentNode = r;
				for (; i < nodes.length; i += 1)
					{
						// the last node of a file's path is stored as the
						// entry itself
						if (!f.isDirectory() && i == nodes.length - 1)
							{
								// A second file with the same path replaces the first in the map.
								DirNode.getChildrenOf(currentNode).put(
										nodes[i], f);
								continue;
							}
						// get next subnode
						Object node = DirNode.getChildrenOf(currentNode).get(
								nodes[i]);
						// if node is found, continue
						if (node != null && node instanceof DirNode)
							{
								currentNode = (DirNode) node;
								continue;
							}
						// create new node
						DirNode created = new DirNode(owner, nodes[i]);
						DirNode.getChildrenOf(currentNode).put(
								DirNode.getNameOf(created), created);
						currentNode = created;
					}
			}

		public DirNode getRoot()
			{
				return root;
			}

		private DirNode root;

		final ArchiveViewer owner;
	} /*
		 * TreeBuilder
		 */
