package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.N;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ak;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.d.c.l;
import org.mozilla.jss.d.c.m;

/**
 * Decoder for NamedSequence: two required elements and one optional trailing one.
 */
public class NamedSequenceSpec implements ASN1Template {

	public NamedSequenceSpec() {
		// Element order must match the order NamedSequence adds them in when encoding.
		template.addElement(new m());
		template.addElement(new an());
		// The last element is optional; when missing, index 2 holds null.
		template.addOptionalElement(new N());
	}

	private X template = new X();

	@Override
	public boolean tagMatch(Tag tag) { return NamedSequence.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(NamedSequence.tag, is); }
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		aa seq = (aa) template.decode(tag, is);
		// Casts follow the template order; a template change without a matching cast change throws
		// ClassCastException.
		return new NamedSequence((l) seq.elementAt(0), (ak) seq.elementAt(1), (ar) seq.elementAt(2));
	}

}
