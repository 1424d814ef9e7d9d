/*
 * Decodes a SEQUENCE of a key, read through ValueChoice.getDecoder(), and a SEQUENCE OF INTEGER
 * into a Pairing; the element templates are fixed in the constructor.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;

public class PairingTemplate implements ASN1Template {

	private SEQUENCE.Template template =
			new SEQUENCE.Template();
	
	public PairingTemplate() {
		template.addElement(ValueChoice.getDecoder());
		// The value set must hold INTEGERs only, matching the casts in Pairing.getValueArray.
		SEQUENCE.OF_Template valueSet = new SEQUENCE.OF_Template(INTEGER.getTemplate());
		template.addElement(valueSet);
	}
	
	@Override
	public boolean tagMatch(Tag gc) {
		return Pairing.tagValue().equals(gc);
	}
	
	@Override
	public ASN1Value decode(InputStream ins)
			throws InvalidBERException, IOException {
		return decode(Pairing.tagValue(), ins);
	}
	
	@Override
	public ASN1Value decode(Tag gc, InputStream ins)
			throws InvalidBERException, IOException {

		// Positions 0 and 1 follow the order of the addElement calls in the constructor.
		SEQUENCE ele = (SEQUENCE) template.decode(gc, ins);
		
		return new Pairing(
				(ValueChoice)ele.elementAt(0),
				(SEQUENCE)ele.elementAt(1));
	}
}
