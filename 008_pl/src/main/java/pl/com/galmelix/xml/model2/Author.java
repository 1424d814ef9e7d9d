package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;
import pl.com.galmelix.xml.XmlException;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Author extends ReadElement {

	public static Author fromNode(Node node) throws XmlException {
		Author element = new Author();
		element.read(node, -1);
		return element;
	}

	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}

	/**
	 * Both overloads ignore their arguments and return the same bytes that reading kept, so
	 * indenting has no effect.
	 */
	public byte[] serialize(String indent, String encoding) {
		return written();
	}
}
