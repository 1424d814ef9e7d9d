package pl.com.galmelix.xml.crypto;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element written by its parent as it was read (in no part; written from its caller, see
 * {@link ReadElement}): one made empty writes nothing.
 */
public class Encoder extends ReadElement {

	/**
	 * prefix and encoding are ignored; the bytes are those kept by reading.
	 */
	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
