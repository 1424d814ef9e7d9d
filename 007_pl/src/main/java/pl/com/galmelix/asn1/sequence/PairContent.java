package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;

/**
 * The value part of a {@link PairValue}, of the type its identifier names, kept as read. Written
 * from PairValue's use (no part holds it).
 */
public class PairContent implements ASN1Value {

	private final ANY content;

	public PairContent(ANY content) {
		this.content = content;
	}

	public ANY getContent() {
		return content;
	}

	/**
	 * The tag and encoding are those of the ANY as read, so the value is written back unchanged.
	 */
	public Tag getTag() {
		return content.getTag();
	}

	public void encode(OutputStream out) throws IOException {
		content.encode(out);
	}

	/**
	 * Writing under another tag re-tags the same content.
	 */
	public void encode(Tag tag, OutputStream out) throws IOException {
		content.encode(tag, out);
	}
}
