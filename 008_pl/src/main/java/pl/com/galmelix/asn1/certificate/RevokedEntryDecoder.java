/*
 * Decodes the SEQUENCE that RevokedEntry writes: an issuer name, then an optional explicit [0]
 * extension set. The result is rebuilt as a RevokedEntry, so an absent set becomes null and
 * re-encoding omits it again.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class RevokedEntryDecoder implements ASN1Template {

	private SEQUENCE.Template sequenceDecoder;
	
	public RevokedEntryDecoder() {
		
		sequenceDecoder = new SEQUENCE.Template();
		sequenceDecoder.addElement(IssuerName.getTemplate());
		sequenceDecoder.addOptionalElement(new EXPLICIT.Template(new Tag(0), new ExtensionSetTemplate()));
	}

	@Override
	public boolean tagMatch(Tag tag) {

		// Tag matching and the one-argument decode both use RevokedEntry's SEQUENCE tag.
		return RevokedEntry.getTagValue().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		
		return decode(RevokedEntry.getTagValue(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		
		ExtensionSet extensionSet = null;
		SEQUENCE sequence = (SEQUENCE) sequenceDecoder.decode(istream);
		String label = ReasonedEntryDecoder.getLabel();
						
		// With a label set, element 1 is null when the optional field is missing, and the set then
		// stays null; when present it is an EXPLICIT whose content is the decoded set.
		if (label == null || sequence.elementAt(1) != null)
			extensionSet = (ExtensionSet) (label == null ? sequence.elementAt(1) : ((EXPLICIT) sequence.elementAt(1)).getContent());
		
		return new RevokedEntry((IssuerName) sequence.elementAt(0), extensionSet);
	}
}
