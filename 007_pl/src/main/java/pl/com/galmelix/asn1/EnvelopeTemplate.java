/*
 * Decodes an Envelope from a SEQUENCE of an AlgorithmIdentifier, a BIT_STRING and an optional [0]
 * SEQUENCE OF Certificate. A generic SEQUENCE template parses these into positions 0, 1 and 2, and
 * decode casts them and hands them to the Envelope constructor. Matching and default decoding use
 * Envelope's SEQUENCE tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class EnvelopeTemplate implements ASN1Template {
	private SEQUENCE.Template template = new SEQUENCE.Template();
	
	public EnvelopeTemplate() {
		template.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
		template.addElement(org.mozilla.jss.asn1.BIT_STRING.getTemplate());
		// When the optional [0] element is absent, index 2 of the decoded SEQUENCE holds null.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(new org.mozilla.jss.pkix.cert.Certificate.Template())));
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return Envelope.tagValue().equals(tag);
	}
	
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
		return decode(Envelope.tagValue(), is);
	}
	
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		SEQUENCE items = null;
		int mode = MessageDecoder.getFlag();
		
		// With a zero flag the [0] wrapper is unwrapped when present, and an absent list leaves
		// items null.
		if((mode ^ 0) == 0) {
			if(seq.elementAt(2) != null) items = (SEQUENCE) ((EXPLICIT) seq.elementAt(2)).getContent();
		} else {
			items = (SEQUENCE) seq.elementAt(2);
		}
		
		// Indices 0 and 1 are required by the template, so after a successful decode both are
		// present.
		return new Envelope(
		(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) seq.elementAt(0), /* header */
		(org.mozilla.jss.asn1.BIT_STRING) seq.elementAt(1), /* footer */
		 items);
	}
}
