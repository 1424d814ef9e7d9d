package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent {@link Message} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class ThirdSection extends ReadElement {

	public static ThirdSection parse(Node node, int index) {
		ThirdSection element = new ThirdSection();
		element.read(node, index);
		return element;
	}

	/**
	 * indent, encoding and name are ignored; written() is returned unchanged, so the section comes
	 * out as read.
	 */
	public byte[] toBytes(String indent, String encoding, String name) {
		return written();
	}
}
