package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link OptionalWrapper} (in no part; written from the class, as the part's {@link TypeRegistry}
 * and 001's codec templates): the sequence it writes as it is, of the
 * certificate identifiers ({@link RecordPair}) the CMS signer puts in it.
 */
public class OptionalFactory implements ASN1Template {
	public OptionalFactory() {
		// A SEQUENCE OF RecordPair: each item is decoded by RecordPair's template, and zero items
		// give an empty SEQUENCE.
		template = new SEQUENCE.OF_Template(RecordPair.getFactory());
	}

	public boolean tagMatch(Tag tag) {
		return OptionalWrapper.defaultTag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(OptionalWrapper.defaultTag, inputstream);
	}

	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		// The decoded SEQUENCE is passed whole; its items are not unpacked here.
		return new OptionalWrapper((SEQUENCE) template.decode(tag, inputstream));
	}

	private SEQUENCE.OF_Template template;
}
