package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * A catalog's first child, read by {@link Catalog2} (in no part; written from its caller, see
 * {@link ReadElement}).
 */
public class SingleNode extends ReadElement {

	/**
	 * Reads with index -1; this class has no writing method.
	 */
	public static SingleNode parse(Node node) {
		SingleNode element = new SingleNode();
		element.read(node, -1);
		return element;
	}
}
