package pl.com.galmelix.xml;

import java.nio.charset.StandardCharsets;

import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Base of the element classes that no part holds and that are written from their callers
 * (README, part 011): such an element keeps the node it was read from and writes that node back
 * as it was read; one made empty writes nothing.
 */
public abstract class ReadElement extends XmlNodeBase {

	protected void read(Node node, int index) {
		setNode(node);
		setIndex(index);
	}

	public byte[] written() {
		// An element that never read a node writes an empty array.
		if (node == null) {
			return new byte[0];
		}
		DOMImplementationLS ls = (DOMImplementationLS) node.getOwnerDocument().getImplementation()
				.getFeature("LS", "3.0");
		LSSerializer serializer = ls.createLSSerializer();
		// Without the declaration the bytes hold only the element, ready to sit inside a parent's
		// output.
		serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
		// Always UTF-8, whatever encoding a caller names.
		return serializer.writeToString(node).getBytes(StandardCharsets.UTF_8);
	}
}
