/*
 * Decodes a SEQUENCE of a TbsCertList, an AlgorithmIdentifier, a BIT_STRING and an optional
 * [0]-tagged SEQUENCE OF certificates into a RecordBundle. RecordBundle's byte constructor calls
 * this decoder, and the four-argument bundle returned here keeps no raw bytes.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class RecordBundleDecoder 
	implements ASN1Template {
	private SEQUENCE.Template schema = new SEQUENCE.Template();
	
	public RecordBundleDecoder() {
		schema.addElement(TbsCertList.getTemplate());
		schema.addElement(AlgorithmIdentifier.getTemplate());
		schema.addElement(BIT_STRING.getTemplate());
		schema.addOptionalElement(
			new EXPLICIT.Template(
				new Tag(0), 
				new SEQUENCE.OF_Template(
					Certificate.getTemplate()
				)
			)
		);
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return RecordBundle.getStaticTag().equals(tag);
	}
	
	@Override
	public ASN1Value decode(InputStream stream) 
			throws InvalidBERException, IOException {
		return decode(
			RecordBundle.getStaticTag(), 
			stream
		);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) 
			throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE)schema.decode(tag, stream);
		int code = MessageDecoder.getCode();
		
		TbsCertList header = (TbsCertList)seq.elementAt(0);
		AlgorithmIdentifier digest = (AlgorithmIdentifier)seq.elementAt(1);
		BIT_STRING trailer = (BIT_STRING)seq.elementAt(2);
		Certificate[] items = null;
		
		// With a non-zero code, the certificate list is read only when the decoded SEQUENCE has
		// four elements, and element 3 is then unwrapped from its EXPLICIT tag.
		if (code == 0 || seq.size() == 4) {
			ASN1Value element = code == 0 ? seq : seq.elementAt(3);
			SEQUENCE si = (SEQUENCE)((EXPLICIT)element).getContent();
			if (code == 0 || si != null) {
				// Copies the entries in decoded order, so a [0] list holding two certificates
				// gives an array of length 2; when no list is read, items stays null.
				items = new Certificate[si.size()];
				for(int i = 0; i < si.size(); i++)
					items[i] = (Certificate)si.elementAt(i);
			}
		}
		
		return new RecordBundle(header, digest, trailer, items);
	}
}
