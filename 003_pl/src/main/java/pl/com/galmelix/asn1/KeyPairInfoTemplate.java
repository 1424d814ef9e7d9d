/*
 * Decodes a SEQUENCE of an optional BOOLEAN and an optional INTEGER into a FlaggedValueSequence,
 * matching the tag FlaggedValueSequence.sequenceTag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class KeyPairInfoTemplate 
	implements org.mozilla.jss.asn1.ASN1Template
{
	org.mozilla.jss.asn1.SEQUENCE.Template template = new org.mozilla.jss.asn1.SEQUENCE.Template();
	public KeyPairInfoTemplate() {
		this.template.addOptionalElement(org.mozilla.jss.asn1.BOOLEAN.getTemplate());
		this.template.addOptionalElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
		
	}
	@Override
	public boolean tagMatch(Tag tag) {
		return FlaggedValueSequence.sequenceTag.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException,
			IOException {
		// Without an explicit tag, decoding assumes the same tag that tagMatch accepts.
		return decode(FlaggedValueSequence.sequenceTag, stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream)
			throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, stream);
		FlaggedValueSequence kpi = new FlaggedValueSequence();
		// Each element is optional, so a null slot leaves the matching setter uncalled; for
		// example, input holding only an INTEGER yields a result whose flag was never set.
		if(seq.elementAt(0) != null)
			kpi.setFlag((org.mozilla.jss.asn1.BOOLEAN) seq.elementAt(0));
		if(seq.elementAt(1) != null)
			kpi.setValue((org.mozilla.jss.asn1.INTEGER) seq.elementAt(1));
		
		return kpi;
	}
}
