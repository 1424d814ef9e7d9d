/*
 * Decodes a four-part SEQUENCE into a Bundle2. The parts are an explicitly [0]-tagged version
 * defaulting to INTEGER 0, an optional [1]-tagged ANY, a required SEQUENCE OF entries read by
 * SignedResponseDecoder, and an optional [2]-tagged SEQUENCE OF extensions. The shared code from
 * MessageDecoder.getCode decides how each tagged element is read.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.pkix.cert.Extension;

public class MetadataDecoder 
	implements ASN1Template {
	private SEQUENCE.Template schema = new SEQUENCE.Template();
	
	public MetadataDecoder() {
		schema.addElement(
			new EXPLICIT.Template(
				new Tag(0), 
				new INTEGER.Template()
			), 
			new EXPLICIT(
				new Tag(0), 
				new INTEGER(0)
			)
		);
		
		schema.addOptionalElement(
			new EXPLICIT.Template(
				new Tag(1), 
				new ANY.Template()
			)
		);
		
		schema.addElement(
			new SEQUENCE.OF_Template(
				new SignedResponseDecoder()
			)
		);
		
		schema.addOptionalElement(
			new EXPLICIT.Template(
				new Tag(2), 
				new SEQUENCE.OF_Template(
					new Extension.Template()
				)
			)
		);
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return Bundle2.tag.equals(tag);
	}
	
	@Override
	public ASN1Value decode(InputStream stream)
			throws InvalidBERException, IOException {
		return decode(Bundle2.tag, stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream)
			throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE)schema.decode(tag, stream);
		
		// Keeps Bundle2's default version when the code is non-zero and element 0 is null. With a
		// non-zero code, each present tagged element is unwrapped from its EXPLICIT wrapper; with
		// code 0 the element is cast as decoded.
		INTEGER version = Bundle2.getDefaultVersion();
		int code = MessageDecoder.getCode();
		if (code == 0 || seq.elementAt(0) != null)
			version = (INTEGER)(code == 0 ? seq.elementAt(0) : ((EXPLICIT)seq.elementAt(0)).getContent());
		
		ANY signer = null;
		if (code == 0 || seq.elementAt(1) != null)
			signer = (ANY)(code == 0 ? seq.elementAt(1) : ((EXPLICIT)seq.elementAt(1)).getContent());
		
		// Index 2 is the required SEQUENCE OF and carries no explicit tag, so it is cast directly.
		SEQUENCE header = (SEQUENCE)seq.elementAt(2);	
		
		SEQUENCE crls = null;
		if (code == 0 || seq.elementAt(3) != null)
			crls = (SEQUENCE)(code == 0 ? seq.elementAt(3) : ((EXPLICIT)seq.elementAt(3)).getContent());
		
		return new Bundle2(
			version, 
			signer, 
			header, 
			crls
		);
	}
}
