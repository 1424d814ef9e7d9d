/*
 * Pairs an issuer name with an optional extension set and encodes them as a SEQUENCE, with the set
 * wrapped in an explicit [0] tag. RevokedEntryDecoder reads the same layout back and passes null
 * when the set is absent.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class RevokedEntry implements ASN1Value {

	private IssuerName issuer;

	private ExtensionSet extensionSet;

	private SEQUENCE encoder;

	private static final Tag tag = SEQUENCE.TAG;
	
	private static final RevokedEntryDecoder decoder = new RevokedEntryDecoder();

	public IssuerName getIssuer() {
		return issuer;
	}

	public ExtensionSet getExtensionSet() {
		
		return extensionSet;
	}

	public RevokedEntry(IssuerName issuer, ExtensionSet extensionSet) {
		
		String label = ReasonedEntryDecoder.getLabel();
		encoder = new SEQUENCE();
		this.issuer = issuer;
		encoder.addElement(issuer);
		// With a label set and a null extension set, the constructor returns after the issuer, so
		// the encoding omits the [0] element entirely.
		if (label != null) {
			this.extensionSet = extensionSet;
			if (extensionSet == null)
				return;
		}
		// The explicit wrapper places the set's full encoding inside a constructed [0] tag,
		// matching the EXPLICIT template in RevokedEntryDecoder.
		this.encoder.addElement(new EXPLICIT(new Tag(0), extensionSet));
	}

	@Override
	public Tag getTag() {

		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		
		this.encode(tag, ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		
		encoder.encode(tag, ostream);
	}

	public static RevokedEntryDecoder getDecoder() {
		
		return decoder;
	}
	
	static Tag getTagValue() {
		
		return tag;
	}
}
