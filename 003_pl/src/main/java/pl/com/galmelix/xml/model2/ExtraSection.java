package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class ExtraSection extends ReadElement {

	public static ExtraSection parse(Node node) {
		ExtraSection element = new ExtraSection();
		element.read(node, -1);
		return element;
	}

	/**
	 * Neither the encoding nor the line ending is used; the read bytes are returned.
	 */
	public byte[] serialize(String encoding, String eol) {
		return written();
	}
}
