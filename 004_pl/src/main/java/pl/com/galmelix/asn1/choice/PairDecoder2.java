/*
 * Reads a universal SEQUENCE whose two elements are both optional, a ValueSequence then a
 * ChoiceValue. It then picks the Pair constructor that matches which of the two were present.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class PairDecoder2 implements ASN1Template {
	
	private SEQUENCE.Template registry = new SEQUENCE.Template();

	public PairDecoder2() {
		registry.addOptionalElement(ValueSequence.getDecoder());
		registry.addOptionalElement(ChoiceValue.getHelper());
	}
	
	/**
	 * Matches only the SEQUENCE tag, not an implicit one.
	 */
	public boolean tagMatch(final Tag tag)  {
		return Pair.getTag2().equals(tag);
	}
	
	public ASN1Value decode(final InputStream istream) throws InvalidBERException, IOException {
		return decode(Pair.getTag2(), istream);
	}
	
	public ASN1Value decode(final Tag tag, final InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE)registry.decode(tag, istream);
		
		// Slot 0 holds the ValueSequence and slot 1 the ChoiceValue, and each is null when absent.
		// For example, if only a ChoiceValue is present, slot 0 is null and slot 1 is set, which
		// produces Pair(ChoiceValue).
		ASN1Value element = seq.elementAt(0);
		if (element == null) {
			element = seq.elementAt(1);
			if (element == null) {
				return new Pair();
			}
			return new Pair((ChoiceValue)seq.elementAt(1));
		}
		element = seq.elementAt(1);
		if (element == null) {
			return new Pair((ValueSequence)seq.elementAt(0));
		} else {
			return new Pair((ValueSequence)seq.elementAt(0),(ChoiceValue)seq.elementAt(1));
		}
		
	}
}
