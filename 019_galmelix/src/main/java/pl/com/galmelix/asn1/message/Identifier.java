/*
 * Pairs a GeneralizedTime with an optional ENUMERATED and writes them as a DER SEQUENCE, with the
 * ENUMERATED under explicit [0]. TimestampedRecordTemplate decodes the same layout back into an
 * Identifier.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;

public class Identifier implements ASN1Value {
	static final Tag TAG = SEQUENCE.TAG;
	private GeneralizedTime id;
	private ENUMERATED extras;

	private static final TimestampedRecordTemplate TEMPLATE = new TimestampedRecordTemplate();

	/**
	 * extras starts null, so encoding gives a one-element SEQUENCE until setExtras supplies a
	 * value.
	 */
	public Identifier(GeneralizedTime id) {
		super();
		this.id = id;
		this.extras = null;
	}

	public void setId(GeneralizedTime id) {
		this.id = id;
	}

	public GeneralizedTime getId() {
		return id;
	}

	public void setExtras(ENUMERATED extras) {
		this.extras = extras;
	}

	public ENUMERATED getExtras() {
		return extras;
	}

	public static TimestampedRecordTemplate getTemplate() {
		return TEMPLATE;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	public void encode(Tag tag, OutputStream ostream) throws IOException {
		int mode = DecodeState.mode;
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(id);

		// With mode 0, an unset extras is left out entirely, which matches the optional element
		// the template accepts.
		if (mode == 0) {
			if (extras != null) {
				seq.addElement(new EXPLICIT(new Tag(0L), extras));
			}

			seq.encode(tag, ostream);
		}
	}

	public Tag getTag() {
		return TAG;
	}

}
