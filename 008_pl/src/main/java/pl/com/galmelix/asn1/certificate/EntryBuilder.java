package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class EntryBuilder implements ASN1Template {

	private SEQUENCE.Template sequenceDecoder;

	public EntryBuilder() {

		// The order must match the encoding: algorithm, two octet strings, integer. decode reads
		// the parts back by these positions, 0 to 3.
		sequenceDecoder = new SEQUENCE.Template();
		sequenceDecoder.addElement(AlgorithmIdentifier.getTemplate());
		sequenceDecoder.addElement(OCTET_STRING.getTemplate());
		sequenceDecoder.addElement(OCTET_STRING.getTemplate());
		sequenceDecoder.addElement(INTEGER.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {

		// Only the tag EntryInfo reports is accepted; decode without a tag uses the same one.
		return EntryInfo.getTagValue().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {

		return decode(EntryInfo.getTagValue(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {

		SEQUENCE sequence = (SEQUENCE) sequenceDecoder.decode(tag, istream);
		return new EntryInfo((AlgorithmIdentifier) sequence.elementAt(0), (OCTET_STRING) sequence.elementAt(1),
				(OCTET_STRING) sequence.elementAt(2), (INTEGER) sequence.elementAt(3));
	}
}
