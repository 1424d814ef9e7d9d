package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.mc;
import org.mozilla.jss.asn1.nb;
import org.mozilla.jss.asn1.pc;
import org.mozilla.jss.asn1.uc;

/**
 * Expects two required elements followed by one optional element, in this order. The constructor
 * of TripleSequence is given them by position.
 */
public class TripleSequenceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public TripleSequenceTemplate() {
		this.decoder = new SEQUENCE.Template();
		decoder.addElement(new org.mozilla.jss.d.c.m());
		decoder.addElement(new pc());
		// Only the third element may be absent. Then elementAt(2) is null and the footer is left
		// out on re-encoding.
		decoder.addOptionalElement(new nb());
	}

	public boolean tagMatch(Tag tag) {
		return TripleSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(TripleSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// The casts must match the element templates added above. Reordering either list breaks
		// decoding with a ClassCastException.
		return new TripleSequence((org.mozilla.jss.d.c.l)seq.elementAt(0), (mc)seq.elementAt(1), (uc)seq.elementAt(2));
	}

}
