/*
 * Decodes the SEQUENCE that DecodeState writes: an AlgorithmIdentifier, a BIT_STRING and an
 * optional explicit [0] SEQUENCE OF Certificate. The underlying SEQUENCE.Template does the
 * parsing. decode then copies the elements by position into a new DecodeState and sets the
 * certificate list only when the tagged element was present.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class BaseRecordTemplate implements ASN1Template {
	SEQUENCE.Template builder;

	/**
	 * The order of elements here fixes the indexes 0, 1 and 2 that decode reads, so any reordering
	 * must be mirrored there.
	 */
	public BaseRecordTemplate() {
		this.builder = new SEQUENCE.Template();

		this.builder.addElement(AlgorithmIdentifier.getTemplate());
		this.builder.addElement(BIT_STRING.getTemplate());
		SEQUENCE.OF_Template versionGroup = new SEQUENCE.OF_Template(Certificate.getTemplate());
		this.builder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), versionGroup));
	}

	public boolean tagMatch(Tag tag) {
		return DecodeState.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream istream) throws InvalidBERException,
			IOException {
		return decode(DecodeState.TAG, istream);
	}

	public ASN1Value decode(Tag implicitTag, InputStream istream)
			throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) this.builder.decode(implicitTag, istream);

		DecodeState elem = new DecodeState(
				(AlgorithmIdentifier) seq.elementAt(0),
				(BIT_STRING) seq.elementAt(1));

		// An absent optional element comes back as null. With mode 0 the entry is then returned
		// with the empty SEQUENCE that the DecodeState constructor made.
		ASN1Value element = seq.elementAt(2);
		int mode = DecodeState.mode;
		if (mode == 0) {
			if (element != null) {
				element = seq.elementAt(2);
			} else {
				return elem;
			}
		}
		// The EXPLICIT wrapper is stripped, and its inner SEQUENCE OF Certificate becomes the
		// record list.
		elem.setRecords((SEQUENCE) ((EXPLICIT) element)
				.getContent());

		return elem;
	}

}
