package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link NamedBlock} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class ApGroup extends ReadElement {

	public static ApGroup parse(Node node, int index) {
		ApGroup element = new ApGroup();
		element.read(node, index);
		return element;
	}

	public byte[] serialize(String indent, String indentStep, String newLine) {
		return written();
	}
}
