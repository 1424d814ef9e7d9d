package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

/**
 * Reads an {@link ElementSeq}: its parent {@link Certificate2} and an optional [0] list of extensions. Written
 * from the class it decodes (no part holds it; 017's {@code SignedResponseDecoder} has the same shape).
 */
public class Payload implements ASN1Template {

	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	public Payload() {
		decoder.addElement(Certificate2.getDecoder());
		// The [0] is explicit: the extension list arrives wrapped, and decode unwraps it.
		decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(Extension.getTemplate())));
	}

	public boolean tagMatch(Tag tag) {
		return ElementSeq.getDefaultTag().equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(ElementSeq.getDefaultTag(), stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// This is null when the [0] part is absent. The ElementSeq then gets null extensions
		// rather than an empty list.
		EXPLICIT extensions = (EXPLICIT) seq.elementAt(1);
		return new ElementSeq((Certificate2) seq.elementAt(0),
				extensions == null ? null : (SEQUENCE) extensions.getContent());
	}
}
