/*
 * Reads a BER SEQUENCE into a SignedPayload. The template expects a sequence of object
 * identifiers, then sequences of ValidityTemplate values tagged [0] and [1]. Only the first
 * element survives into the result. Building a decoder can also set ValidityTemplate's flags,
 * which SignedPayload tests when it chooses which elements to encode.
 */
package pl.com.galmelix.asn12;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.xml.XmlNodeBase;

public class SignedPayloadDecoder implements ASN1Template {

	private SEQUENCE.Template decoders = new SEQUENCE.Template();
	public SignedPayloadDecoder() {

		decoders.addElement(new SEQUENCE.OF_Template(new OBJECT_IDENTIFIER.Template()));
		decoders.addElement(new Tag(0L), new SEQUENCE.OF_Template(new ValidityTemplate()));
		decoders.addElement(new Tag(1L), new SEQUENCE.OF_Template(new ValidityTemplate()));
	
		// Once flags are non-null, a SignedPayload built later never adds the [0] element, and it
		// adds [1] only when notBefore is non-null.
		if (XmlNodeBase.getStrings() == null) ValidityTemplate.setFlags(new int[4]);
	}

	@Override
	public boolean tagMatch(Tag id) {
		return SignedPayload.ID.equals(id);
	}

	@Override
	public ASN1Value decode(InputStream input) throws IOException, InvalidBERException {
		return decode(SignedPayload.ID, input);
	}

	@Override
	public ASN1Value decode(Tag id, InputStream input) throws IOException, InvalidBERException {
		SEQUENCE seq = (SEQUENCE) decoders.decode(id, input);
		SEQUENCE cert = (SEQUENCE) seq.elementAt(0);
		// Both ranges stay null, so whatever was read at [0] and [1] is dropped.
		TimeRange notBefore = null;
		TimeRange notAfter = null;
		
		return new SignedPayload(cert, notBefore, notAfter);
	}
}
