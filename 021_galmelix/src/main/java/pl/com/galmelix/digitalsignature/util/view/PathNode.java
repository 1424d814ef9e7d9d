package pl.com.galmelix.digitalsignature.util.view;

import java.util.Map;
import java.util.TreeMap;

/** A folder of the archive tree: its name and its children (folders and entries) by name. */
class PathNode {

	private final String label;
	/**
	 * A TreeMap keeps children sorted by name. Adding a second child with the same name replaces
	 * the first.
	 */
	private final Map<String, Object> children = new TreeMap<String, Object>();
	final ArchiveTreePanel owner;

	PathNode(ArchiveTreePanel owner, String label) {
		this.owner = owner;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns the live map, not a copy, so callers change the tree directly.
	 */
	public Map<String, Object> getChildren() {
		return children;
	}

	/**
	 * This and childrenOf return the same live map as getChildren.
	 */
	static Map children(PathNode node) {
		return node.children;
	}

	static Map childrenOf(PathNode node) {
		return node.children;
	}

	static String name(PathNode node) {
		return node.label;
	}
}
