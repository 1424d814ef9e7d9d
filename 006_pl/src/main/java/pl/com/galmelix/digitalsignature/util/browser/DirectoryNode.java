package pl.com.galmelix.digitalsignature.util.browser;

import java.util.Map;
import java.util.TreeMap;

/**
 * A folder of the file tree: its name and its children (folders and entries) by name (in no part; written from
 * its callers {@link FileTreeBuilder} and {@link Note}, as 021's {@code util.view.PathNode}).
 */
class DirectoryNode {
	private final String name;
	private final Map<String, Object> children = new TreeMap<String, Object>();
	final Note owner;

	DirectoryNode(Note owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getChildren() {
		return children;
	}

	static Map<String, Object> getChildren(DirectoryNode node) {
		return node.children;
	}

	static Map<String, Object> entriesOf(DirectoryNode node) {
		return node.children;
	}

	static String getName(DirectoryNode node) {
		return node.name;
	}
}
