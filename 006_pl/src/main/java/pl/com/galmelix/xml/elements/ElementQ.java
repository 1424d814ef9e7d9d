package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An entry of {@link ElementListQ}, read by it and written back as read (in no part; written from
 * its caller as 024's {@code xml.node.ElementTypeA} is, see {@link ReadElement}).
 */
public class ElementQ extends ReadElement {

	public static ElementQ parse(Node node, int index) {
		ElementQ element = new ElementQ();
		element.read(node, index);
		return element;
	}

	public byte[] serialize(String indent, String indentStep, String newLine) {
		return written();
	}
}
