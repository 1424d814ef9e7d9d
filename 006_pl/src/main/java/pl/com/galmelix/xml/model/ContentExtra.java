package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * The last child of {@link ContentSection2}, read by it and written back as read (in no part;
 * written from its caller, see {@link ReadElement}).
 */
public class ContentExtra extends ReadElement {

	public static ContentExtra fromNode(Node node) {
		ContentExtra element = new ContentExtra();
		// Read with index -1, as no index is passed to this factory.
		element.read(node, -1);
		return element;
	}

	/**
	 * Indent and line end are ignored; the element is written as read.
	 */
	public byte[] encode(String indent, String eol) {
		return written();
	}
}
