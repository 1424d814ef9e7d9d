/*
 * Abstract base that pairs a DOM node with a level (-1 until set) and a flag, and keeps one string
 * array shared by every subclass, given four null slots at class load unless already set.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeHolder {

	private static String[] strings;

	static {
		if (getStrings() == null) {
			setStrings(new String[4]);
		}
	}

	/** Level */
	protected int level = -1;

	protected Node node;

	protected boolean flag = false;

	/**
	 * Get level of node
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public static void setStrings(String[] strings) {
		XmlNodeHolder.strings = strings;
	}

	public static String[] getStrings() {
		return strings;
	}
}
