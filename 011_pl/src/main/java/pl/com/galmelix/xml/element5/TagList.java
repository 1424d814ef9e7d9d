package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class TagList extends ReadElement {

	/**
	 * The caller's index goes to read unchanged; serialize ignores prefix, indent and encoding
	 * entirely.
	 */
	public static TagList parse(Node node, int index) {
		TagList element = new TagList();
		element.read(node, index);
		return element;
	}

	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
