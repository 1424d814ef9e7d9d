package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}): the body {@code element.base.MultipartForm} reads in place of a {@link Metadata},
 * so it is one.
 */
public class EncodedValue extends Metadata {

	/**
	 * This returns the subtype, so callers expecting a Metadata can take it. read is inherited
	 * through Metadata.
	 */
	public static EncodedValue parse(Node node, int index) {
		EncodedValue element = new EncodedValue();
		element.read(node, index);
		return element;
	}
}
