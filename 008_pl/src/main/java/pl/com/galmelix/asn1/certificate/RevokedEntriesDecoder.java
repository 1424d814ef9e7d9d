package pl.com.galmelix.asn1.certificate;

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
 * Decodes one request entry into {@link RevokedEntries}: the certificate identifier
 * ({@link EntryInfo}) and, optionally, its extensions under an explicit [0] tag.
 */
public class RevokedEntriesDecoder implements ASN1Template {

	private SEQUENCE.Template sequenceDecoder;

	public RevokedEntriesDecoder() {
		sequenceDecoder = new SEQUENCE.Template();
		sequenceDecoder.addElement(new EntryBuilder());
		// The [0] extensions slot is optional, so when it is missing position 1 decodes to null
		// instead of failing.
		sequenceDecoder.addOptionalElement(new EXPLICIT.Template(new Tag(0), new SEQUENCE.OF_Template(new Extension.Template())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return RevokedEntries.getTagValue().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(RevokedEntries.getTagValue(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE sequence = (SEQUENCE) sequenceDecoder.decode(tag, istream);
		EXPLICIT extensions = (EXPLICIT) sequence.elementAt(1);
		// A missing slot gives null extensions; otherwise the SEQUENCE inside the explicit tag is
		// passed on, not the EXPLICIT wrapper.
		return new RevokedEntries((EntryInfo) sequence.elementAt(0), extensions == null ? null : (SEQUENCE) extensions.getContent());
	}
}
