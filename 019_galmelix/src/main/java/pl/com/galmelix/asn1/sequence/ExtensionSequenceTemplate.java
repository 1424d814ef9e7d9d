package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads an {@link ExtensionSequence}: an object identifier followed by a value of any type, both
 * required. Written from the class it decodes (no part holds it).
 */
public class ExtensionSequenceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public ExtensionSequenceTemplate() {
		this.decoder = new SEQUENCE.Template();
		decoder.addElement(OBJECT_IDENTIFIER.getTemplate());
		// ANY keeps the value undecoded, so any type is accepted after the identifier.
		decoder.addElement(ANY.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		// Matches only ExtensionSequence's own tag; a retagged value needs decode(Tag,
		// InputStream).
		return ExtensionSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(ExtensionSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// Positions follow the constructor order: 0 is the identifier, 1 the value.
		return new ExtensionSequence((OBJECT_IDENTIFIER) seq.elementAt(0), (ANY) seq.elementAt(1));
	}

}
