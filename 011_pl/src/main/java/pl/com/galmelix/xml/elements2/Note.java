package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Note extends ReadElement {

	/**
	 * The caller's index goes to read unchanged; this class has no write method.
	 */
	public static Note parse(Node node, int index) {
		Note element = new Note();
		element.read(node, index);
		return element;
	}
}
