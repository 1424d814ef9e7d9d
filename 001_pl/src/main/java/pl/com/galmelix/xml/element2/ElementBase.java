package pl.com.galmelix.xml.element2;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.ReadElement;

/**
 * Base of the key-information elements (an Id and a list of children) that {@code XmlSection},
 * {@code Envelope3}, {@code ElementParser} and {@code block.BlockParser} read (in no part; written from
 * those subclasses): the children are kept as read, and the element is written back as it was read
 * (see {@link ReadElement}).
 */
public abstract class ElementBase extends ReadElement {

	private String name;

	/**
	 * Kept in insertion order; duplicates and nulls are stored as given.
	 */
	private final List<Object> children = new ArrayList<Object>();

	public void setName(String name) {
		this.name = name;
	}

	public void add(Object child) {
		children.add(child);
	}

	/**
	 * Output comes from written() alone; the arguments, name and children do not change it.
	 */
	public byte[] toBytes(String tagName, String prefix, String encoding) {
		return written();
	}
}
