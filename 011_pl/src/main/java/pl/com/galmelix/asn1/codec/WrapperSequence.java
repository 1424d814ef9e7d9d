/*
 * Pairs an OBJECT_IDENTIFIER with a WrapperChoice body and encodes them as one ASN.1 SEQUENCE,
 * identifier first. Both go into an internal SEQUENCE at construction, and both encode methods
 * write it. getTag reports the universal SEQUENCE tag, which WrapperSequenceDecoder, returned by
 * getDecoder, matches before reading the same two elements back.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class WrapperSequence implements ASN1Value {
	
	private SEQUENCE builder;
	private OBJECT_IDENTIFIER tag;
	private WrapperChoice body;
	

	/**
	 * Creates a <code>SEQUENCE</code> that contains specified items.
	 */
	public WrapperSequence(OBJECT_IDENTIFIER tag, WrapperChoice body) {
		builder = new SEQUENCE();
		builder.addElement(tag);
		builder.addElement(body);
		this.tag = tag;
		this.body = body;
	}

	/**
	 * @return Returns the tag.
	 */
	public OBJECT_IDENTIFIER getDefaultTag() {
		return tag;
	}

	public WrapperChoice getBody() {
		return body;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		builder.encode(ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// Writes the two elements under the caller's tag instead of the SEQUENCE tag.
		builder.encode(tag, ostream);

	}


	/** The DER tag for <code>WrapperSequence</code>. */
	private static final Tag TAG = SEQUENCE.TAG;

	static Tag getSequenceTag() {
		return TAG;
	}
	
	private static final WrapperSequenceDecoder DECODER = new WrapperSequenceDecoder();
	public static WrapperSequenceDecoder getDecoder() {
		return DECODER;
	}

}
