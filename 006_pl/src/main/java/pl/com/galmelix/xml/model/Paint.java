package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.ReadElement;

/**
 * Child element of {@link Manifest3}, written back as read (in no part; written from its caller, see
 * {@link ReadElement}). No reader in any part sets it, so it writes nothing.
 */
public class Paint extends ReadElement {

	/**
	 * No parse method exists here, so written() has nothing from a read; arguments are ignored.
	 */
	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
