/*
 * Decodes a SEQUENCE of a GeneralizedTime and an optional [0]-tagged ENUMERATED into a
 * ContentInfo2, matching and defaulting to the tag that ContentInfo2.getSetTag() supplies. The
 * decode steps depend on a label read from ReasonedEntryDecoder at call time, which is static
 * state shared with the other decoders in this package.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class ContentInfoDecoder implements ASN1Template {

	/**
	 * Built in the constructor; element 0 is required, and element 1 is optional and reads back as
	 * null at index 1 when absent.
	 */
	private SEQUENCE.Template template;

	public ContentInfoDecoder() {
		this.template = new SEQUENCE.Template();
		this.template.addElement(new GeneralizedTime.Template());
		this.template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new ENUMERATED.Template()));
	}

	public boolean tagMatch(Tag tag) {
		return ContentInfo2.getSetTag().equals(tag);
	}

	public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException {

		return this.decode(ContentInfo2.getSetTag(), ins);
	}

	public ASN1Value decode(Tag implicitTag, InputStream ins)
			throws InvalidBERException, IOException {

		String label = ReasonedEntryDecoder.getLabel();
		SEQUENCE seq = (SEQUENCE) this.template.decode(implicitTag, ins);

		// The template requires the time, so index 0 is filled after any successful decode.
		ContentInfo2 c = new ContentInfo2((GeneralizedTime) seq.elementAt(0));

		if ((label == null) || (seq.elementAt(1) != null)) {
			EXPLICIT ev = (EXPLICIT) seq.elementAt(1);

			// Unwraps the [0] EXPLICIT to reach the ENUMERATED inside it.
			c.setTaggedValue((ENUMERATED) ev.getContent());
		}

		return c;
	}
}
