package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Resource2 extends ReadElement {

	/**
	 * The arguments are ignored; the output comes from written() alone.
	 */
	public byte[] encode(String prefix, String indent, String encoding) {
		return written();
	}
}
