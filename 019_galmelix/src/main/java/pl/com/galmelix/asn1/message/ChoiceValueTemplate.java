/*
 * Decodes a CHOICE between a Name and an OCTET STRING and wraps the chosen alternative in a
 * ChoiceValue2.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.Name;

public class ChoiceValueTemplate implements ASN1Template {
	private CHOICE.Template builder;

	/**
	 * Name is matched by its SEQUENCE tag and OCTET STRING by its own universal tag, so each input
	 * selects only one alternative.
	 */
	public ChoiceValueTemplate() {
		super();
		this.builder = new CHOICE.Template();
		this.builder.addElement(Name.getTemplate());
		this.builder.addElement(OCTET_STRING.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return this.builder.tagMatch(tag);
	}

	public ASN1Value decode(InputStream ins) throws IOException, InvalidBERException {
		CHOICE elemChoice = (CHOICE) this.builder.decode(ins);
		ChoiceValue2 elem = new ChoiceValue2(elemChoice.getValue());
		return elem;
	}

	/**
	 * A CHOICE has no implicit tag of its own, so the tag argument is dropped and decoding follows
	 * the tag found in the stream.
	 */
	public ASN1Value decode(Tag tag, InputStream ins) throws IOException,
			InvalidBERException {
		return this.decode(ins);
	}

}
