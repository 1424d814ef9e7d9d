/*
 * Reads an envelope SEQUENCE whose three elements, tagged [0], [1] and [2], are all optional, and
 * rebuilds an Envelope2 from them. The template is set up in the constructor, and decode casts
 * each decoded element to the type Envelope2 expects.
 */
package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.encoding.ChoiceDecoder;

public class EnvelopeDecoder2 implements ASN1Template {

	/**
	 * Element order and tags must match those Envelope2 writes, or the decoded indices no longer
	 * line up with the casts below.
	 */
	private SEQUENCE.Template decoders = new SEQUENCE.Template();

	public EnvelopeDecoder2() {
  	decoders.addOptionalElement(new Tag(0L), new HeaderDecoder());
  	// The payload is a SEQUENCE OF elements, each decoded by ChoiceDecoder.
  	decoders.addOptionalElement(new Tag(1L), new SEQUENCE.OF_Template(new ChoiceDecoder()));
  	decoders.addOptionalElement(new Tag(2L), new LayoutElement());
  }

	@Override
	public boolean tagMatch(Tag tag) {
		return Envelope2.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
		return decode(Envelope2.TAG, in);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
		// Absent optional elements come back as null at their index, so indices 0 to 2 keep their
		// meaning.
		SEQUENCE sequence = (SEQUENCE)decoders.decode(tag, in);

		HeaderRecord info = null;
		int flags[];
		flags = Tagged.getFlags();
		SEQUENCE payload = null;
		ExtraData extra = null;
		// With null flags, each part is read only when present; the null parts are then skipped by
		// Envelope2's constructor.
		if (flags != null || null != sequence.elementAt(0)) {
			info = (HeaderRecord)sequence.elementAt(0);
		}
		if (flags != null || null != sequence.elementAt(1)) {
			payload = (SEQUENCE)sequence.elementAt(1);
		}
		if (flags != null || null != sequence.elementAt(2)) {
			extra = (ExtraData)sequence.elementAt(2);
		}
		return new Envelope2(info, payload, extra);
	}

}
