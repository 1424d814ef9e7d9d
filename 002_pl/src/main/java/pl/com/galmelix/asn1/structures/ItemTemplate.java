package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link ItemList}: a {@link CertificateEntry} followed by an optional sequence of extensions. Written from the class it decodes (no part holds it).
 */
public class ItemTemplate implements ASN1Template {

	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	public ItemTemplate() {
		decoder.addElement(CertificateEntry.getDescriptor());
		// Optional: when there are no extensions, index 1 is null, not an empty sequence, and
		// ItemList receives that null.
		decoder.addOptionalElement(new SEQUENCE.OF_Template(Extension.getTemplate()));
	}

	public boolean tagMatch(Tag tag) {
		// Any universal SEQUENCE matches, so this structure cannot be told from another sequence
		// by tag alone.
		return SEQUENCE.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(SEQUENCE.TAG, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// The indexes follow the constructor: the entry at 0, the extensions at 1.
		return new ItemList((CertificateEntry) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
	}
}
