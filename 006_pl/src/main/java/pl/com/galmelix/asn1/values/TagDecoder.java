package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * Decodes a SEQUENCE holding one required element and an optional element under context tag 0 into
 * a CertificateEncoder.
 */
public class TagDecoder implements ASN1Template {
	private SEQUENCE.Template templates;
	
	public TagDecoder() {
		templates = new SEQUENCE.Template();
		templates.addElement(new GeneralizedTime.Template());
		templates.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new ENUMERATED.Template()));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return CertificateEncoder.getSequenceTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(CertificateEncoder.getSequenceTag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		// Field 0 is required; field 1 is optional, so seq.a(1) is null when the element was
		// absent.
		SEQUENCE seq = (SEQUENCE)templates.decode(tag, stream);
		boolean initialized = FlagDecoder.isInitialized();
		
		CertificateEncoder result = new CertificateEncoder((GeneralizedTime)seq.elementAt(0));
		// when the flag is set the tagged element is read without a presence check
		if (initialized || seq.elementAt(1) != null) {
			result.setExtra((ENUMERATED)((EXPLICIT)seq.elementAt(1)).getContent());
		}
		return result;
	}
}
