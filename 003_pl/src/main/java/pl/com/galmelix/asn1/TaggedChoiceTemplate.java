/*
 * Decodes a CHOICE whose alternatives are a certificate, a value under tag 0 and a PublicKeyData
 * under tag 1, wrapping the result in a TaggedChoice. The decoded alternative's tag selects the
 * selector code, mirroring the mapping TaggedChoice.getTag uses for encoding.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.pkix.cert.Certificate;
import pl.com.galmelix.asn1.tagged.PublicKeyData;

public class TaggedChoiceTemplate 
	implements ASN1Template
{
	private CHOICE.Template template = new CHOICE.Template();
	public TaggedChoiceTemplate() {
		template.addElement(Certificate.getTemplate());
		template.addElement(new org.mozilla.jss.asn1.Tag(0L), ANY.getTemplate());
		template.decode(new org.mozilla.jss.asn1.Tag(1L), PublicKeyData.getTemplate());
	}
	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return template.tagMatch(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream)
			throws IOException, InvalidBERException {
		CHOICE c = (CHOICE) template.decode(stream);
		// Tag comparison picks the code: SEQUENCE.TAG gives ALGORITHM_TAG, tag 0 gives BODY_TAG
		// and tag 1 gives INFO_TAG; any other tag returns null, so callers must check the result.
		if(c.getTag().equals(SEQUENCE.TAG)) 
			return new TaggedChoice(TaggedChoice.ALGORITHM_TAG, c.getValue());
		else
			if(c.getTag().equals(Tag.get(0L)))
				return new TaggedChoice(TaggedChoice.BODY_TAG, c.getValue());
			else
				if (c.getTag().equals(Tag.get(1L)))
					return new TaggedChoice(TaggedChoice.INFO_TAG, c.getValue());
				else
					return null;
	}

	/**
	 * The supplied tag is ignored because a CHOICE is identified by its alternative's own tag.
	 */
	@Override
	public ASN1Value decode(org.mozilla.jss.asn1.Tag tag, InputStream stream)
			throws IOException, InvalidBERException {
		return decode(stream);
	}

}
