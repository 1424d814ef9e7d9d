package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;

public class RevokedEntryDecoder implements ASN1Template {

	private Z sequenceDecoder;
	
	public RevokedEntryDecoder() {
		
		sequenceDecoder = new Z();
		sequenceDecoder.a(IssuerName.getTemplate());
		sequenceDecoder.b(new K(new Tag(0), new ExtensionSetTemplate()));
	}

	@Override
	public boolean tagMatch(Tag tag) {

		return RevokedEntry.getTagValue().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		
		return decode(RevokedEntry.getTagValue(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		
		ExtensionSet extensionSet = null;
		ac sequence = (ac) sequenceDecoder.decode(istream);
		String label = ReasonedEntryDecoder.getLabel();
						
		if (label == null || sequence.a(1) != null)
			extensionSet = (ExtensionSet) (label == null ? sequence.a(1) : ((J) sequence.a(1)).a());
		
		return new RevokedEntry((IssuerName) sequence.a(0), extensionSet);
	}
}
