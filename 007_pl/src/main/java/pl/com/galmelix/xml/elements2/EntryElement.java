package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class EntryElement extends ReadElement {

	public static EntryElement parse(Node node, int index) {
		EntryElement element = new EntryElement();
		// Reads with the index the parent gives, unlike the element3 types, which pass -1.
		element.read(node, index);
		return element;
	}
}
