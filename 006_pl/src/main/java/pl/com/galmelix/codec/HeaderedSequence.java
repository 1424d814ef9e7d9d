package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Optional header followed by an item sequence, written as one SEQUENCE.
 */
public class HeaderedSequence implements org.mozilla.jss.asn1.j {

	private org.mozilla.jss.asn1.ad sequence;
	private org.mozilla.jss.asn1.T header;
	private org.mozilla.jss.asn1.ad items;
	private final static org.mozilla.jss.asn1.ai tag = org.mozilla.jss.asn1.ad.d;
	private final static HeaderedHelper helper = new HeaderedHelper();
	
	public org.mozilla.jss.asn1.T getHeader() {
		return header;
	}

	public void setHeader(org.mozilla.jss.asn1.T identifier) {
		this.header = identifier;
	}

	public org.mozilla.jss.asn1.ad getItems() {
		return items;
	}

	public void setItems(org.mozilla.jss.asn1.ad algorithmParams) {
		this.items = algorithmParams;
	}

	public HeaderedSequence(org.mozilla.jss.asn1.T header,
			org.mozilla.jss.asn1.ad items) {
		super();
		int[] markers = ChoiceTemplate2.getKeys();
		// The sequence is filled once here; setters change only the fields and never what gets
		// written.
		sequence = new org.mozilla.jss.asn1.ad();
		// With no markers, neither the header nor the items are stored or encoded, and the written
		// sequence is empty.
		if (markers != null) {
			if (header != null) {
				sequence.a(header);
			}
			this.header = header;
		}
		if (markers != null) {
			if (items != null) {
				sequence.a(items);
			}
			this.items = items;
		}
	}

	@Override
	public org.mozilla.jss.asn1.ai a_3() {
		return tag;
	}

	@Override
	public void a(OutputStream stream) throws IOException {
		sequence.a(stream);
	}

	@Override
	public void a(org.mozilla.jss.asn1.ai tag, OutputStream stream)
			throws IOException {
		sequence.a(tag, stream);
	}

	public static HeaderedHelper getHelper() {
		return helper;
	}

	static org.mozilla.jss.asn1.ai getTag() {
		return tag;
	}

}
