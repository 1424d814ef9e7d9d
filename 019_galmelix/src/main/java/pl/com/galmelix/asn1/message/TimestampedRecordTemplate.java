/*
 * Decodes the Identifier layout: a GeneralizedTime followed by an optional ENUMERATED under
 * explicit [0]. The parsed SEQUENCE is read by position into a new Identifier, and extras is set
 * only when the tagged element was present.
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
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;

public class TimestampedRecordTemplate implements ASN1Template {
	SEQUENCE.Template builder;
	
	/**
	 * The order of elements fixes the indexes 0 and 1 that decode reads.
	 */
	public TimestampedRecordTemplate() {
		super();
		this.builder = new SEQUENCE.Template();
		this.builder.addElement(GeneralizedTime.getTemplate());
		EXPLICIT.Template extra = new EXPLICIT.Template(new Tag(0L),
				 ENUMERATED.getTemplate());
		this.builder.addOptionalElement(extra);
	}
	
	
	public boolean tagMatch(Tag tag) {
		return Identifier.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(Identifier.TAG, istream);
	}

	public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) this.builder.decode(implicitTag, istream);
		Identifier elem = new Identifier(
				(GeneralizedTime) seq.elementAt(0));
		
		// An absent [0] element is null. With mode 0 the Identifier is then returned with extras
		// still null.
		ASN1Value element = seq.elementAt(1);
		int mode = DecodeState.mode;
		if (mode == 0) {
			if (element != null) {
				element = seq.elementAt(1);
			} else {
				return elem;
			}
		}
		// The EXPLICIT wrapper is stripped so extras holds the bare ENUMERATED, which
		// Identifier.encode wraps in [0] again.
		elem.setExtras((ENUMERATED) ((EXPLICIT)element).getContent());
		
		return elem;
	}

}
