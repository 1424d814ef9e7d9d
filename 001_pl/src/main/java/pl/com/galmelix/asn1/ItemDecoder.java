/*
 * Decodes a DER SEQUENCE into a SignatureDocument. The template fixes ten positions: a version
 * INTEGER, an OBJECT IDENTIFIER, a KeyValuePair, an INTEGER, a GeneralizedTime, an optional
 * RecordSet, a BOOLEAN with a default, an optional INTEGER, an optional [0] explicit ANY and an
 * optional [1] SEQUENCE OF Extension. decode reads them back by index.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.InvalidBERException;

public class ItemDecoder implements org.mozilla.jss.asn1.ASN1Template {
	
	org.mozilla.jss.asn1.SEQUENCE.Template decoders;
	
	public ItemDecoder(){
		decoders = new org.mozilla.jss.asn1.SEQUENCE.Template();
		decoders.addElement(org.mozilla.jss.asn1.INTEGER.getTemplate());	
		decoders.addElement(org.mozilla.jss.asn1.OBJECT_IDENTIFIER.getTemplate());
		decoders.addElement(KeyValuePair.getDecoder());	
		decoders.addElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
		decoders.addElement(org.mozilla.jss.asn1.GeneralizedTime.getTemplate());
		decoders.addOptionalElement(RecordSet.getDecoder());
		// When the BOOLEAN is absent, the value from SignatureDocument.getFalseValue() is given as
		// its default, so index 6 is read without a null check.
		decoders.addElement(org.mozilla.jss.asn1.BOOLEAN.getTemplate(),SignatureDocument.getFalseValue());
		decoders.addOptionalElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
		// The [0] wrapper is explicit, so decode must unwrap the EXPLICIT value to reach the inner
		// ANY.
		decoders.addOptionalElement(new org.mozilla.jss.asn1.EXPLICIT.Template(new org.mozilla.jss.asn1.Tag(0),ANY.getTemplate()));
		org.mozilla.jss.asn1.SEQUENCE.OF_Template w = new org.mozilla.jss.asn1.SEQUENCE.OF_Template(org.mozilla.jss.pkix.cert.Extension.getTemplate());
		// Tag [1] replaces the SEQUENCE OF tag implicitly; when it is absent, index 9 is null and
		// no entries are set.
		decoders.addOptionalElement(new org.mozilla.jss.asn1.Tag(1), w);
	}
	
	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return SignatureDocument.SEQUENCE_TAG.equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(SignatureDocument.SEQUENCE_TAG,istream);
	}
	
	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag,InputStream istream) throws InvalidBERException, IOException {
		org.mozilla.jss.asn1.SEQUENCE seq = (org.mozilla.jss.asn1.SEQUENCE)decoders.decode(tag, istream);
		// Indexes follow the template order. Absent optional positions come back as null, so later
		// positions keep their numbers. For example, a sequence with no RecordSet still has its
		// BOOLEAN at index 6.
		SignatureDocument sd = new SignatureDocument((org.mozilla.jss.asn1.OBJECT_IDENTIFIER)seq.elementAt(1),(KeyValuePair)seq.elementAt(2),(org.mozilla.jss.asn1.INTEGER)seq.elementAt(3),(org.mozilla.jss.asn1.GeneralizedTime)seq.elementAt(4));
		Object o;
		sd.setVersion ((org.mozilla.jss.asn1.INTEGER)seq.elementAt(0));
		if ((o = seq.elementAt(5)) != null)
			sd.setTrailer ((RecordSet)o);
		sd.setCritical ((org.mozilla.jss.asn1.BOOLEAN)seq.elementAt(6));
		if ((o = seq.elementAt(7)) != null)
			sd.setPathLength ((org.mozilla.jss.asn1.INTEGER)o);
		if ((o = seq.elementAt(8)) != null)
			sd.setPayload ((ANY)((org.mozilla.jss.asn1.EXPLICIT)o).getContent());
		if ((o = seq.elementAt(9)) != null)
			sd.setEntries ((org.mozilla.jss.asn1.SEQUENCE)o);
		return sd;
	}
	
}
