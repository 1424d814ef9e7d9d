package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.asn1.structures.CertificateEntry;

/**
 * Template of {@link KeyedSequence} (in no part; written as 002's {@code structures.ItemTemplate}, the
 * template of its twin {@code ItemList}): the key and the optional sequence of extensions.
 */
public class KeyedSequenceConverter implements ASN1Template {

	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	public KeyedSequenceConverter() {
		decoder.addElement(CertificateEntry.getDescriptor());
		// Optional, so elementAt(1) is null when no extensions follow, and KeyedSequence receives
		// that null.
		decoder.addOptionalElement(new SEQUENCE.OF_Template(Extension.getTemplate()));
	}

	public boolean tagMatch(Tag tag) {
		return KeyedSequence.getDefaultTag().equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(KeyedSequence.getDefaultTag(), stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// The extensions are passed on as the decoded SEQUENCE, not copied into an array.
		return new KeyedSequence((CertificateEntry) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
	}
}
