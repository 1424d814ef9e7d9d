package pl.com.galmelix.xml.elements2;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element written back as its parent holds it (in no part; written from its callers, see
 * {@link ReadElement}); nothing reads one, so one set empty writes nothing.
 */
public class HeaderBlock3 extends ReadElement {
	/**
	 * All three arguments are ignored; returns whatever written() holds.
	 */
	public byte[] encode(String indent, String eol, String charset) {
		return written();
	}
}
