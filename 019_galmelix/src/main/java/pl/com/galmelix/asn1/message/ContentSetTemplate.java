/*
 * Decodes the SEQUENCE that Attribute writes: a RevokedEntry followed by an optional explicit [0]
 * SEQUENCE OF Extension. The parsed elements are copied by position into a new Attribute, whose
 * item list is replaced only when the tagged element was present.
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
import org.mozilla.jss.pkix.cert.Extension;

public class ContentSetTemplate implements ASN1Template {

	SEQUENCE.Template builder;

	/**
	 * The indexes 0 and 1 used in decode depend on this order.
	 */
	public ContentSetTemplate() {
		this.builder = new SEQUENCE.Template();

		this.builder.addElement(RevokedEntry.getCodec());

		SEQUENCE.OF_Template seqof = new SEQUENCE.OF_Template(Extension.getTemplate());
		this.builder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), seqof));
	}

	public boolean tagMatch(Tag tag) {
		boolean tagsEqual = Attribute.TAG.equals(tag);
		return tagsEqual;
	}

	public ASN1Value decode(InputStream istream) throws InvalidBERException,
			IOException {
		return decode(Attribute.TAG, istream);
	}

	public ASN1Value decode(Tag implicitTag, InputStream istream)
			throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) this.builder.decode(implicitTag, istream);
		Attribute elem = new Attribute((RevokedEntry) seq.elementAt(0));

		// A missing [0] element decodes as null. With mode 0 the Attribute then keeps the empty
		// item list its constructor created.
		ASN1Value element = seq.elementAt(1);
		int mode = DecodeState.mode;
		if (mode == 0) {
			if (element != null) {
				element = seq.elementAt(1);
			} else {
				return elem;
			}
		}
		// The EXPLICIT content is the decoded SEQUENCE OF Extension, and setItems would throw on
		// null.
		elem.setItems((SEQUENCE) ((EXPLICIT) element).getContent());

		return elem;
	}

}
