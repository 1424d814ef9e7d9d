package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class OptionList extends ReadElement {

	/**
	 * The index goes to read as given; serialize writes the element back as read, ignoring its
	 * arguments.
	 */
	public static OptionList parse(Node node, int index) {
		OptionList element = new OptionList();
		element.read(node, index);
		return element;
	}

	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
