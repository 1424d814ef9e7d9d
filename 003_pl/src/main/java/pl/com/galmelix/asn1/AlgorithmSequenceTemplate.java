/*
 * Decodes a SEQUENCE of an object identifier plus an optional SEQUENCE OF entries into an
 * AlgorithmSequence, matching only the tag AlgorithmSequence reports.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class AlgorithmSequenceTemplate 
	implements ASN1Template
{
	private SEQUENCE.Template elements = new SEQUENCE.Template();

	public AlgorithmSequenceTemplate(){
		elements.addElement(OBJECT_IDENTIFIER.getTemplate());
		SEQUENCE.OF_Template extrasContainer = new SEQUENCE.OF_Template(AttributeEntry.getDecoder());
		// Optional, so input holding just the identifier still decodes, and the missing slot comes
		// back as null.
		elements.addOptionalElement(extrasContainer);
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return AlgorithmSequence.getDefaultTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(AlgorithmSequence.getDefaultTag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream)
			throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) elements.decode(tag, stream);
		
		// A missing slot selects the one-argument constructor, so getExtras stays null and
		// getEntries returns an empty array.
		if(seq.elementAt(1) != null)
			return new AlgorithmSequence((OBJECT_IDENTIFIER)seq.elementAt(0), (SEQUENCE)seq.elementAt(1));
		return new AlgorithmSequence((OBJECT_IDENTIFIER)seq.elementAt(0));
	}

}
