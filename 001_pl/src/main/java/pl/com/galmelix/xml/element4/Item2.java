package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Item2 extends ReadElement {

	public static Item2 parse(Node node, int index) {
		Item2 element = new Item2();
		element.read(node, index);
		return element;
	}

	/**
	 * None of the three arguments is used; the bytes come from written().
	 */
	public byte[] encode(String prefix, String indent, String encoding) {
		return written();
	}
}
