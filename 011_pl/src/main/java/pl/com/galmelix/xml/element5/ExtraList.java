package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class ExtraList extends ReadElement {

	/**
	 * The index goes to read unchanged; this class has no write method of its own.
	 */
	public static ExtraList parse(Node node, int index) {
		ExtraList element = new ExtraList();
		element.read(node, index);
		return element;
	}
}
