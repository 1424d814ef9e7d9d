package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element written back as read by its parent (in no part; written from its caller, see
 * {@link ReadElement}).
 */
public class LayoutElement extends ReadElement {

	/**
	 * Ignores both arguments; the bytes are exactly those written() returns.
	 */
	public byte[] toBytes(String prefix, String encoding) {
		return written();
	}
}
