package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and kept as read (in no part; written from its caller
 * {@code xml.model2.Envelope}, see {@link ReadElement}).
 */
public class DataElement extends ReadElement {

	/**
	 * This class has no writing method of its own; only parse, reading with index -1.
	 */
	public static DataElement parse(Node node) {
		DataElement element = new DataElement();
		element.read(node, -1);
		return element;
	}
}
