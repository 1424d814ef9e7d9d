/*
 * Decodes a SEQUENCE of an OBJECT_IDENTIFIER and an optional SEQUENCE OF attribute entries into an
 * OptionalPairSequence. decode(InputStream) supplies the default SEQUENCE tag, while the tagged
 * overload accepts an implicit tag instead.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class OptionalPairSequenceDecoder implements ASN1Template {

	private SEQUENCE.Template template;

	public OptionalPairSequenceDecoder() {
		template = new SEQUENCE.Template();
		template.addElement(OBJECT_IDENTIFIER.getTemplate());

		// Each element of the optional list is decoded with AttributeEntry's decoder.
		SEQUENCE.OF_Template optional = new SEQUENCE.OF_Template(AttributeEntry.getDecoder());

		template.addOptionalElement(optional);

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

		String[] flags = GeneralNameDecoder.getStrings();

		// An absent optional list leaves null at position 1, and the identifier-only constructor
		// is used. With a non-null getStrings array, the identifier-only form is returned even
		// when attributes were present.
		if (seq.elementAt(1) != null) {
			OptionalPairSequence pair = new OptionalPairSequence((OBJECT_IDENTIFIER) seq.elementAt(0),
					(SEQUENCE) seq.elementAt(1));
			if (flags == null) {
				return pair;
			}
		}

		return new OptionalPairSequence((OBJECT_IDENTIFIER) seq.elementAt(0));

	}

}
