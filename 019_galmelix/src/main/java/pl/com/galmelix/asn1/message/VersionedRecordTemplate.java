/*
 * Decodes the VersionedRecord layout, which has five parts in order. These are an explicit [0]
 * INTEGER version with a default, a CHOICE between a Name under explicit [1] and an OCTET STRING
 * under explicit [2], a GeneralizedTime, a SEQUENCE OF Envelope-template values, and an optional
 * explicit [1] SEQUENCE OF Extension. decode reads the parsed SEQUENCE by position and re-encodes
 * the chosen alternative into an ANY subject. It then fills in the version and the signers,
 * branching on the shared DecodeState.mode.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.xml.BaseElement;

public class VersionedRecordTemplate implements ASN1Template {

	SEQUENCE.Template builder;

	public VersionedRecordTemplate() {
		this.builder = new SEQUENCE.Template();

		EXPLICIT.Template version = new EXPLICIT.Template(new Tag(0L), INTEGER.getTemplate());
		// With this default, a record that has no [0] version can still be decoded.
		EXPLICIT def = new EXPLICIT(new Tag(0L), VersionedRecord.DEFAULT_VERSION);
		this.builder.addElement(version, def);

		CHOICE.Template signers = CHOICE.getTemplate();
		signers.addElement(new EXPLICIT.Template(new Tag(1L), new Name.Template()));
		signers.addElement(new EXPLICIT.Template(new Tag(2L), new OCTET_STRING.Template()));
		this.builder.addElement(signers);

		this.builder.addElement(GeneralizedTime.getTemplate());

		this.builder.addElement(new SEQUENCE.OF_Template(Envelope.getTemplate()));

		SEQUENCE.OF_Template seqof = new SEQUENCE.OF_Template(Extension.getTemplate());
		this.builder.addOptionalElement(new EXPLICIT.Template(new Tag(1L), seqof));
	}

	public ASN1Value decode(InputStream istream) throws IOException,
			InvalidBERException {
		return decode(VersionedRecord.TAG, istream);
	}

	public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException,
			InvalidBERException {
		int mode = DecodeState.mode;
		SEQUENCE seq = (SEQUENCE) this.builder.decode(implicitTag, istream);

		// The chosen CHOICE alternative is an EXPLICIT. Its inner Name or OCTET STRING is
		// DER-encoded with ASN1Util.encode and wrapped in ANY, so the record keeps the bytes but
		// not which tag, [1] or [2], carried them.
		VersionedRecord elem = new VersionedRecord(
				new ANY(ASN1Util.encode(((EXPLICIT) ((CHOICE) seq.elementAt(1)).getValue()).getContent())),
				(GeneralizedTime) seq.elementAt(2), (SEQUENCE) seq.elementAt(3));

		// Index 0 holds the EXPLICIT version. With mode 0 its INTEGER replaces the default when
		// the element is non-null, and element then moves to index 4 for the signer check.
		ASN1Value element = seq.elementAt(0);
		if (mode == 0) {
			if (element != null) {
				elem.setVersion((INTEGER) ((EXPLICIT) seq.elementAt(0)).getContent());
			}
			element = seq.elementAt(4);
		}
		if (mode == 0) {
			// A missing optional signer element is null and leaves the constructor's empty list in
			// place.
			if (element != null) {
				element = seq.elementAt(4);
				elem.setSigners((SEQUENCE) ((EXPLICIT) element).getContent());
			}
		} else {
			elem.setSigners((SEQUENCE) ((EXPLICIT) element).getContent());
		}
		if (mode != 0) {
			BaseElement.counter++;
		}
		return elem;
	}

	/**
	 * Matches only the universal SEQUENCE tag, which is the tag VersionedRecord encodes with by
	 * default.
	 */
	public boolean tagMatch(Tag tag) {
		return VersionedRecord.TAG.equals(tag);
	}

}
