package pl.com.galmelix.xml.crypto;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element held by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class ByteEncoder extends ReadElement {

	public byte[] encode(String indent, String lineSeparator) {
		return written();
	}
}
