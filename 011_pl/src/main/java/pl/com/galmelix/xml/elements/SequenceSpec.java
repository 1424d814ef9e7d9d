package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class SequenceSpec extends ReadElement {

	/**
	 * Always reads with index -1; this class has no write method.
	 */
	public static SequenceSpec parse(Node node) {
		SequenceSpec element = new SequenceSpec();
		element.read(node, -1);
		return element;
	}
}
