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

public class ReasonedEntryDecoder implements ASN1Template {

	private Z sequenceDecoder;
	
	private static String label;
	
	static {
		
		if (getLabel() == null)
			setLabel("");
		
	}
	
	public ReasonedEntryDecoder() {
		
		sequenceDecoder = new Z();
		sequenceDecoder.a(CrlReason.getDecoder());
		sequenceDecoder.b(new K(new Tag(0), new NamedValueDecoder()));
	}

	@Override
	public boolean tagMatch(Tag tag) {

		return BasicOCSPResponse.getTagValue().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		
		return decode(BasicOCSPResponse.getTagValue(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
				
		ac sequence = (ac) sequenceDecoder.decode(tag, istream);
		CrlReason reason = (CrlReason) sequence.a(0);
		
		NamedValue value = null;
		
		String label = getLabel();
		
		ASN1Value tmpItem = sequence.a(1);
		
		value = (NamedValue) (label == null ? tmpItem : (tmpItem instanceof J ? ((J)tmpItem).a() : tmpItem));
		
		return new BasicOCSPResponse(reason, value);		
	}

	public static void setLabel(String label) {
		
		ReasonedEntryDecoder.label = label;
	}

	public static String getLabel() {

		return label;
	}
}
