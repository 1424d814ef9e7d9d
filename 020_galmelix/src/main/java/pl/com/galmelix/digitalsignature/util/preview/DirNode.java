/*
 * Node of the archive tree holding a name and a TreeMap of children keyed by name, so children
 * iterate in sorted order; TreeBuilder fills it with DirNode and FileEntry values through the
 * static accessors.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.util.Map;
import java.util.TreeMap;

class DirNode
	{
		public DirNode(ArchiveViewer av, String n)
			{
				this.owner = av;
				this.name = null;
				children = new TreeMap();
				this.name = n;
			}

		public String getName()
			{
				return name;
			}

		public Map getChildren()
			{
				return children;
			}

		private String name;

		private Map children;

		final ArchiveViewer owner;

		static Map getChildrenOf(DirNode self)
			{
				return self.children;
			}

		static String getNameOf(DirNode self)
			{
				return self.name;
			}
	}
