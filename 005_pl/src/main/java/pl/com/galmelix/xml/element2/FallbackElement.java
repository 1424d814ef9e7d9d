package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;
import pl.com.galmelix.xml.XmlException;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class FallbackElement extends ReadElement {

	/**
	 * The signature declares XmlException, so every caller must catch it or declare it.
	 */
	public static FallbackElement parse(Node node, int index) throws XmlException {
		FallbackElement element = new FallbackElement();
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
