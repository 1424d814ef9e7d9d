package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

/** A history instance of a trust service: the service's information as it stood from a past time. */
public class GroupItem extends XmlBlock {

	/**
	 * Delegates to XmlBlock's read with a new GroupItem instance.
	 */
	public static GroupItem parse(Node node) throws Exception {
		return read(node, new GroupItem());
	}
}
