package pl.com.galmelix.asn1.certificate;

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

public class SignedDataDecoder implements ASN1Template {

	public SignedDataDecoder() {
		this.template = new SEQUENCE.Template();
		this.template.addElement(SignedData2.getDecoder());
		this.template.addElement(AlgorithmIdentifier.getTemplate());
		this.template.addElement(BIT_STRING.getTemplate());
		this.template.addOptionalElement(new EXPLICIT.Template(new Tag(0L),
				new SEQUENCE.OF_Template(Certificate.getTemplate())));
	}

	public boolean tagMatch(Tag tag) {
		return OCSPResponse.getDefaultTag().equals(tag);
	}

	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(OCSPResponse.getDefaultTag(), istream);
	}

	public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException,
		IOException {

		SEQUENCE seq = (SEQUENCE) this.template.decode(implicitTag, istream);
		SignedData2 signedData = (SignedData2) seq.elementAt(0);
		AlgorithmIdentifier contentInfoOID = (AlgorithmIdentifier)seq.elementAt(1);
		String label = ReasonedEntryDecoder.getLabel();
		BIT_STRING contentData = (BIT_STRING)seq.elementAt(2);

		Certificate[] certificates = null;
		if((label == null) || (seq.size() == 4)) {

			// without a label the sequence itself is taken as the wrapper
			EXPLICIT oc = (EXPLICIT) ((label == null) ? (ASN1Value) seq : seq.elementAt(3));
			SEQUENCE certs = (SEQUENCE)oc.getContent();
			if((label == null) || (certs != null)) {

				certificates = new Certificate[certs.size()];
				for(int i = 0; i < certs.size(); i++) {
					certificates[i] = (Certificate)certs.elementAt(i);
					if(label == null)
						break;
				}
			}
		}

		return new OCSPResponse(signedData, contentInfoOID, contentData, certificates);
	}

	private SEQUENCE.Template template;
}
