package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeBase2 {

	protected boolean dirty = false;

	protected Node node;

	protected int index = -1;

	private static String defaultEncoding;

	static {

		String app = getDefaultEncoding();

		if (app != null)
			setDefaultEncoding("");

	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(final int index) {
		this.index = index;
	}

	/**
	 * @return the node
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * @param node
	 *            the node to set
	 */
	public void setNode(final Node node) {
		this.node = node;
	}

	/**
	 * @param defaultEncoding
	 *            the defaultEncoding to set
	 */
	public static void setDefaultEncoding(final String defaultEncoding) {
		XmlNodeBase2.defaultEncoding = defaultEncoding;
	}

	public static String getDefaultEncoding() {

		return defaultEncoding;
	}

}
