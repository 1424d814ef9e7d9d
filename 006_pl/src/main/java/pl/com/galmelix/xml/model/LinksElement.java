package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.ReadElement;

/**
 * Child element of {@link Container2}, written back as read (in no part; written from its caller, see
 * {@link ReadElement}). No reader in any part sets it.
 */
public class LinksElement extends ReadElement {

	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
