package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link PairRecord} (in no part; written from the class, as the part's {@link TypeRegistry}
 * and 001's codec templates): the choice, then the optional keyed entry.
 */
public class PairFactory implements ASN1Template {
	public PairFactory() {
		template = new SEQUENCE.Template();
		// The choice is required and read first; the keyed entry may only follow it.
		template.addElement(ChoiceWrapper.getFactory());
		// Optional: when it is absent, PairRecord receives null as its second argument.
		template.addOptionalElement(KeyedEntry.getFactory());
	}

	public boolean tagMatch(Tag tag) {
		return PairRecord.defaultTag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(PairRecord.defaultTag, inputstream);
	}

	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		SEQUENCE sequence = (SEQUENCE) template.decode(tag, inputstream);
		return new PairRecord((ChoiceWrapper) sequence.elementAt(0), (KeyedEntry) sequence.elementAt(1));
	}

	private SEQUENCE.Template template;
}
