/*
 * Holds an optional OBJECT_IDENTIFIER header and an optional SEQUENCE of items, and encodes them
 * as one SEQUENCE through JSS. The encoded SEQUENCE is assembled once in the constructor, so the
 * setters change only the getters' results.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

public class HeaderedSequence implements org.mozilla.jss.asn1.ASN1Value {

	private org.mozilla.jss.asn1.SEQUENCE sequence;
	private org.mozilla.jss.asn1.OBJECT_IDENTIFIER header;
	private org.mozilla.jss.asn1.SEQUENCE items;
	private final static org.mozilla.jss.asn1.Tag tag = org.mozilla.jss.asn1.SEQUENCE.TAG;
	private final static HeaderedHelper helper = new HeaderedHelper();
	
	public org.mozilla.jss.asn1.OBJECT_IDENTIFIER getHeader() {
		return header;
	}

	/**
	 * Does not touch the built sequence; encode keeps writing what the constructor assembled.
	 */
	public void setHeader(org.mozilla.jss.asn1.OBJECT_IDENTIFIER identifier) {
		this.header = identifier;
	}

	public org.mozilla.jss.asn1.SEQUENCE getItems() {
		return items;
	}

	public void setItems(org.mozilla.jss.asn1.SEQUENCE algorithmParams) {
		this.items = algorithmParams;
	}

	/**
	 * With non-null markers, each non-null argument is stored and added, so the encoding can be
	 * SEQUENCE { header, items }, one of them, or empty. With null markers, both fields stay null
	 * and the encoded SEQUENCE is empty.
	 */
	public HeaderedSequence(org.mozilla.jss.asn1.OBJECT_IDENTIFIER header,
			org.mozilla.jss.asn1.SEQUENCE items) {
		super();
		int[] markers = ChoiceTemplate2.getKeys();
		sequence = new org.mozilla.jss.asn1.SEQUENCE();
		if (markers != null) {
			if (header != null) {
				sequence.addElement(header);
			}
			this.header = header;
		}
		if (markers != null) {
			if (items != null) {
				sequence.addElement(items);
			}
			this.items = items;
		}
	}

	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		sequence.encode(stream);
	}

	@Override
	public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream stream)
			throws IOException {
		sequence.encode(tag, stream);
	}

	public static HeaderedHelper getHelper() {
		return helper;
	}

	static org.mozilla.jss.asn1.Tag getDefaultTag() {
		return tag;
	}

}
