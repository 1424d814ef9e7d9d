package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Settings2 extends ReadElement {

	public static Settings2 parse(Node node, int index) {
		Settings2 element = new Settings2();
		element.read(node, index);
		return element;
	}

	public byte[] serialize(String indent, String indentIncrement, String newLine) {
		return written();
	}
}
