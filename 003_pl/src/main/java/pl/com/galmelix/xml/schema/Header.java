package pl.com.galmelix.xml.schema;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Header extends ReadElement {

	/**
	 * The index goes to read unchanged; model2 Header and KeySection always pass -1 instead.
	 */
	public static Header parse(Node node, int index) {
		Header element = new Header();
		element.read(node, index);
		return element;
	}
}
