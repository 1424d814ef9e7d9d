package pl.com.galmelix.xml.node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Headers extends ReadElement {

	/**
	 * Arguments are unused; the result is whatever written() returns.
	 */
	public byte[] encode(String prefix, String indent, String encoding) {
		return written();
	}
}
