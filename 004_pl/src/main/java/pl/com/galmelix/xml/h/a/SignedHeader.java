package pl.com.galmelix.xml.h.a;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class SignedHeader extends ReadElement {
	public byte[] serialize(String prefix, String indent, String encoding) {
		// Prefix, indent and encoding are ignored. The bytes are those read.
		return written();
	}
}
