package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.types.ChoiceValue;
import pl.com.galmelix.encoding.ElementGroup;

/**
 * Reads a {@link TupleHolder}: the hash choice, then the optional element group. Written from the
 * class it decodes (no part holds it), in the shape of 011's OptionsElement.
 */
public class TupleHolderTemplate implements ASN1Template {

	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	public TupleHolderTemplate() {
		decoder.addElement(ChoiceValue.getInstance());
		decoder.addOptionalElement(ElementGroup.getSharedNode());
	}

	public boolean tagMatch(Tag tag) {
		return TupleHolder.tag.equals(tag);
	}

	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(TupleHolder.tag, istream);
	}

	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, istream);
		return new TupleHolder(new ChoiceValue(seq.elementAt(0)), (ElementGroup) seq.elementAt(1));
	}
}
