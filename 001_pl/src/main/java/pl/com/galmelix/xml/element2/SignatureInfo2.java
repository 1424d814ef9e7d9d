package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class SignatureInfo2 extends ReadElement {

	public static SignatureInfo2 parse(Node node) {
		SignatureInfo2 element = new SignatureInfo2();
		element.read(node, -1);
		return element;
	}

	/**
	 * Prefix and encoding are ignored; this returns the bytes that read kept, unchanged.
	 */
	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
