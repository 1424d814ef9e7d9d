package pl.com.galmelix.sax;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the help contents: its title, the page it opens (none for a chapter) and its
 * sub-entries.
 */
public class XmlNode {

	private final XmlNode parent;
	private final String title;
	private final String page;
	private final List<XmlNode> children = new ArrayList<XmlNode>();

	public XmlNode(XmlNode parent, String title) {
		this(parent, title, null);
	}

	public XmlNode(XmlNode parent, String title, String page) {
		this.parent = parent;
		this.title = title;
		this.page = page;
	}

	public XmlNode getParent() {
		return parent;
	}

	public String getPage() {
		return page;
	}

	public List<XmlNode> getChildren() {
		return children;
	}

	/** The title, as the contents tree shows it. */
	@Override
	public String toString() {
		return title;
	}
}
