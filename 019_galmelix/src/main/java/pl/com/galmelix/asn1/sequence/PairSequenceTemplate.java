/*
 * Decodes a two-element SEQUENCE of a Message and a GeneralizedTime, both required, into a
 * PairSequence.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.asn1.message.Message;

public class PairSequenceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public PairSequenceTemplate() {
		this.decoder = new SEQUENCE.Template();
		// The first element is decoded by the template that Message.getRegistry() returns; if it
		// does not match the input, the required element is missing and the decode throws
		// InvalidBERException.
		decoder.addElement(Message.getRegistry());
		decoder.addElement(GeneralizedTime.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return PairSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(PairSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// After a successful decode both positions are filled, because neither element is
		// optional.
		return new PairSequence((Message)seq.elementAt(0), (GeneralizedTime)seq.elementAt(1));
	}

}
