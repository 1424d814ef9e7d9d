package pl.com.galmelix.xml.document;

import java.net.URI;

import pl.com.galmelix.xml.ReadElement;

/**
 * Base of the digest references of `xml.model3` (in no part; written from its subclasses, see
 * {@link ReadElement}): it holds the URI, digest method and value its subclasses read, and writes
 * the node it was read from back as read.
 */
public abstract class Flags extends ReadElement {

	protected URI header;

	protected DigestMethod digestMethod;

	protected XmlTextElement textElement;

	public abstract byte[] sign(String prefix, String indent, String encoding);

	protected byte[] buildPayload(String prefix, String name, String indent, String encoding) {
		// The arguments are ignored. The bytes returned are those the node was read from.
		return written();
	}

	public void setHeader(URI header) {
		this.header = header;
	}

	/**
	 * Overloaded by type, so the digest method and the text element are kept in separate fields.
	 */
	public void setChildren(DigestMethod digestMethod) {
		this.digestMethod = digestMethod;
	}

	public void setChildren(XmlTextElement textElement) {
		this.textElement = textElement;
	}
}
