package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class OptionalPairSequenceDecoder implements ASN1Template {

	private org.mozilla.jss.asn1.Z template;

	public OptionalPairSequenceDecoder() {
		template = new org.mozilla.jss.asn1.Z();
		template.a(org.mozilla.jss.asn1.S.e());

		org.mozilla.jss.asn1.Y optional = new org.mozilla.jss.asn1.Y(AttributeEntry.getDecoder());

		template.b(optional);

	}

	public boolean tagMatch(Tag tag) {
		return OptionalPairSequence.getDefaultTag().equals(tag);
	}

	public ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException {
		return decode(OptionalPairSequence.getDefaultTag(), istream);
	}

	public ASN1Value decode(Tag tag, InputStream istream)
			throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);

		String[] flags = ChoiceDecoder2.getStrings();

		if (seq.elementAt(1) != null) {
			OptionalPairSequence pair = new OptionalPairSequence((org.mozilla.jss.asn1.S) seq.elementAt(0),
					(SEQUENCE) seq.elementAt(1));
			if (flags == null) {
				return pair;
			}
		}

		return new OptionalPairSequence((org.mozilla.jss.asn1.S) seq.elementAt(0));

	}

}
