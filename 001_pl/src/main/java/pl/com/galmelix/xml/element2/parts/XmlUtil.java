package pl.com.galmelix.xml.element2.parts;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class XmlUtil extends ReadElement {

	/**
	 * There is no parse method here; the arguments are ignored and written() is returned.
	 */
	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
