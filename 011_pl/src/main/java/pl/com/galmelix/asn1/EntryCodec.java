/*
 * Reads the BER form of an Entry: a SEQUENCE holding an AlgorithmIdentifier, a BIT_STRING and,
 * optionally, a list of certificates wrapped in explicit tag [0]. The template is built once per
 * codec instance, and decode unpacks its positional result into an Entry.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class EntryCodec implements ASN1Template {

	private SEQUENCE.Template registry;

	public EntryCodec() {
		this.registry = new SEQUENCE.Template();
		this.registry.addElement(AlgorithmIdentifier.getTemplate());
		this.registry.addElement(BIT_STRING.getTemplate());
		// Optional, so an encoding with only the first two elements still parses; the [0] wrapper
		// holds a SEQUENCE OF Certificate.
		this.registry.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(new Certificate.Template())));
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return Entry.getDefaultTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
		return decode(Entry.getDefaultTag(), in);
	}

	@SuppressWarnings("unchecked")
	@Override
	public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
		SEQUENCE decoded = (SEQUENCE)registry.decode(tag, in);
		// Index 2 is null when the [0] element was absent, which leaves the Entry's item list null
		// and its item count zero.
		SEQUENCE items = decoded.elementAt(2) == null ? null : (SEQUENCE) ((EXPLICIT)decoded.elementAt(2)).getContent();
		
		return new Entry((AlgorithmIdentifier)decoded.elementAt(0), (BIT_STRING)decoded.elementAt(1), items);
	}
}
