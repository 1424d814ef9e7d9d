package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link EntryGroup} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class EntryElement extends ReadElement {

	public static EntryElement parse(Node node, int index) {
		EntryElement element = new EntryElement();
		element.read(node, index);
		return element;
	}

	public byte[] serialize(String indent, String indentStep, String newLine) {
		return written();
	}
}
