package pl.com.galmelix.asn1.seq;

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
 * Reads a {@link RecordSeq}: source, ident and the optional trailing extra, by position. Written from
 * the class it decodes (no part holds it).
 */
public class RecordSeqFactory implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	/**
	 * The order is name, then UTCTime, then the optional INTEGER, and decode reads them by these
	 * positions.
	 */
	public RecordSeqFactory() {
		template.addElement(Name.getTemplate());
		template.addElement(UTCTime.getTemplate());
		template.addOptionalElement(INTEGER.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return RecordSeq.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(RecordSeq.TAG, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, stream);
		// The INTEGER is null when absent. The name and time are required, so decoding fails
		// without them.
		return new RecordSeq((Name) seq.elementAt(0), (UTCTime) seq.elementAt(1), (INTEGER) seq.elementAt(2));
	}
}
