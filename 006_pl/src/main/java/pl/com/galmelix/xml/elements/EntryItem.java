package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link EntryList} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class EntryItem extends ReadElement {

	public static EntryItem parse(Node node, int index) {
		EntryItem element = new EntryItem();
		element.read(node, index);
		return element;
	}

	public byte[] serialize(String indent, String indentStep, String newLine) {
		return written();
	}
}
