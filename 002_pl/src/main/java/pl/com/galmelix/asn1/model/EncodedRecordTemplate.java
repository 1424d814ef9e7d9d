package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * Reads an {@link EncodedRecord}: a name, a time and an optional integer, in that order. Written
 * from the class it decodes (no part holds it).
 */
public class EncodedRecordTemplate implements ASN1Template {

	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	/**
	 * The order added sets decode's indexes: 0 the name, 1 the UTC time, 2 the integer.
	 */
	public EncodedRecordTemplate() {
		decoder.addElement(Name.getTemplate());
		decoder.addElement(UTCTime.getTemplate());
		// The optional element is last: when it is absent, index 2 is null and EncodedRecord gets
		// a null integer.
		decoder.addOptionalElement(INTEGER.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return EncodedRecord.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		// An untagged read expects EncodedRecord.tag.
		return decode(EncodedRecord.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		return new EncodedRecord((Name) seq.elementAt(0), (UTCTime) seq.elementAt(1), (INTEGER) seq.elementAt(2));
	}
}
