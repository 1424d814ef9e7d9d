/*
 * Decodes a SEQUENCE OF certificates into a WrappedSequence. Unlike the other specs here there is
 * no outer SEQUENCE, so the decoded list is passed on directly.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.cert.Certificate;

public class WrappedSequenceSpec implements ASN1Template {

	public WrappedSequenceSpec() {
		template = new SEQUENCE.OF_Template(Certificate.getTemplate());
	}

	private SEQUENCE.OF_Template template;

	@Override
	public boolean tagMatch(Tag tag) { return WrappedSequence.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(WrappedSequence.tag, is); }
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		// The tag argument replaces the SEQUENCE tag on the list, so an implicitly tagged list can
		// be read as well.
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		return new WrappedSequence(seq);
	}

}
