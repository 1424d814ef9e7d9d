package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;
import pl.com.galmelix.xml.XmlException;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class TertiaryElement extends ReadElement {

	public static TertiaryElement parse(Node node, int index) throws XmlException {
		TertiaryElement element = new TertiaryElement();
		// The index is passed to read unchanged. The declared XmlException must be caught or
		// declared by callers.
		element.read(node, index);
		return element;
	}

	/**
	 * All three parameters are ignored; the output is whatever written() returns.
	 */
	public byte[] serialize(String prefix, String namespace, String encoding) {
		return written();
	}
}
