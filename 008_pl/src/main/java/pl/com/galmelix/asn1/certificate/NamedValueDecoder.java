package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class NamedValueDecoder implements ASN1Template {

	private SEQUENCE.Template sequenceDecoder;

	public NamedValueDecoder() {

		sequenceDecoder = new SEQUENCE.Template();
		// The identifier must come before the octet string; decode reads them back at positions 0
		// and 1.
		sequenceDecoder.addElement(OBJECT_IDENTIFIER.getTemplate());
		sequenceDecoder.addElement(OCTET_STRING.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {

		// Accepts only NamedValue's tag, which is also the default when decode is given none.
		return NamedValue.getTagValue().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {

		return decode(NamedValue.getTagValue(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {

		SEQUENCE sequence = (SEQUENCE) sequenceDecoder.decode(tag, istream);
		return new NamedValue((OBJECT_IDENTIFIER) sequence.elementAt(0), (OCTET_STRING) sequence.elementAt(1));
	}
}
