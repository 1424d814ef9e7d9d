package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;
import pl.com.galmelix.xml.XmlException;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Trailer extends ReadElement {

	/**
	 * Uses the fixed index -1 for read(); callers must handle the declared XmlException.
	 */
	public static Trailer parse(Node node) throws XmlException {
		Trailer element = new Trailer();
		element.read(node, -1);
		return element;
	}

	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
