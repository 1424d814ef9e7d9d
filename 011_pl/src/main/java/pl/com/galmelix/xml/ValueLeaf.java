package pl.com.galmelix.xml;

import org.w3c.dom.Node;

/**
 * Base of the one-value leaf elements that no part holds and that are written from their callers
 * (README, part 011): the value is the element's text. An element read from a node writes that
 * node back with its current value; one made from a value alone writes nothing, as its name sits
 * only in its parent's hidden table.
 */
public abstract class ValueLeaf extends ReadElement {

	protected String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	protected void readValue(Node node) {
		read(node, 0);
		// The value starts as the text of the whole node, including any descendants.
		value = node.getTextContent();
	}

	public byte[] encode(String encoding, String namespace) {
		// The value is written into the node itself before serialising. A null value leaves the
		// text as it was read.
		if (node != null && value != null) {
			node.setTextContent(value);
		}
		return written();
	}
}
