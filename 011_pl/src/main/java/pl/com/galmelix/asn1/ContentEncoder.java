/*
 * Wraps a GeneralizedTime and an optional ENUMERATED as an ASN.1 value that encodes as a SEQUENCE
 * of the time followed, when set, by the ENUMERATED under an explicit [0] tag.
 * encode(OutputStream) uses tag number 1 from getTag, while getDefaultTag exposes the universal
 * SEQUENCE tag. Nothing is written when ValueDecoder has no config.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.ASN1Value;

public class ContentEncoder implements ASN1Value {

	/**
	 * Returned by getDefaultTag; it differs from the tag number 1 that getTag reports for
	 * encoding.
	 */
	private static final Tag tag = SEQUENCE.TAG;
	private static final TicketCodec defaults = new TicketCodec();
	private GeneralizedTime content;
	private ENUMERATED extra;

	public ENUMERATED getExtra() {
		return extra;
	}

	public void setExtra(ENUMERATED extra) {
		this.extra = extra;
	}

	public ContentEncoder(GeneralizedTime content) {
		this.content = content;
	}

	@Override
	public Tag getTag() {
		return Tag.get(1L);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		int myIndent = ValueDecoder.getConfig() == null ? -1 : 0;
		// A fresh SEQUENCE is built on every call, so a value set through setExtra shows up in the
		// next encoding.
		SEQUENCE content = new SEQUENCE();
		if(myIndent == 0) {
			content.addElement(this.content);
			if(extra != null) {
				content.addElement(new EXPLICIT(new Tag(0), extra));
			}
			content.encode(tag, ostream);
		}
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(getTag(), ostream);
	}

	public GeneralizedTime getContent() {
		return content;
	}

	public static TicketCodec getDefaults() {
		return defaults;
	}

	static Tag getDefaultTag() {
		return tag;
	}

}
