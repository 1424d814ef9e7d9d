/*
 * Decodes an untagged CHOICE between an IA5String and a Holder and wraps the chosen value in a
 * Selection, whose setValue then records which alternative it was.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.util.Assert;

public class SelectionTemplate implements ASN1Template {

	private CHOICE.Template choices =
			new CHOICE.Template();
	
	public SelectionTemplate() {
		choices.addElement(IA5String.getTemplate());
		choices.addElement(Holder.getTemplate());
	}
	
	@Override
	public boolean tagMatch(Tag gc) {
		return choices.tagMatch(gc);
	}
	
	@Override
	public ASN1Value decode(InputStream ins)
			throws InvalidBERException, IOException {
		
		CHOICE choice = (CHOICE)
				choices.decode(ins);
		
		return new Selection(choice.getValue());
	}
	
	@Override
	public ASN1Value decode(Tag gc, InputStream ins)
			throws InvalidBERException, IOException {
		
		// A CHOICE has no tag of its own, so gc is only checked against the alternatives and then
		// dropped.
		Assert._assert(tagMatch(gc));
		return decode(ins);
	}
}
