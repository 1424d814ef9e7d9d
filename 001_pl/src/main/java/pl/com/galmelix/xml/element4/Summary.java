package pl.com.galmelix.xml.element4;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Summary extends ReadElement {

	/**
	 * There is no parse method here; the arguments are ignored and written() is returned.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
