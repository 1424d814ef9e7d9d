package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;
import pl.com.galmelix.xml.XmlException;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class PrimarySection extends ReadElement {

	/**
	 * Reads with index -1 into a new instance; XmlException is declared for callers.
	 */
	public static PrimarySection parse(Node node) throws XmlException {
		PrimarySection element = new PrimarySection();
		element.read(node, -1);
		return element;
	}

	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
