/*
 * Decodes a SEQUENCE of a Bundle2 and an optional [0]-tagged Bundle into a Record2, matching and
 * defaulting to Record2's tag.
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

public class PacketDecoder 
	implements ASN1Template {
	private SEQUENCE.Template schema = new SEQUENCE.Template();
	
	public PacketDecoder() {
		schema.addElement(Bundle2.getTemplate());
		schema.addOptionalElement(
			new EXPLICIT.Template(
				new Tag(0), 
				new BundleDecoder()
			)
		);
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return Record2.getStaticTag().equals(tag);
	}
	
	@Override
	public ASN1Value decode(InputStream stream) 
			throws InvalidBERException, IOException {
		return decode(Record2.getStaticTag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) 
			throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE)schema.decode(tag, stream);
		int code = MessageDecoder.getCode();
		
		Bundle attributes = null;
		// With a non-zero code, a null element 1 means the optional part was absent and attributes
		// stay null, while a present one is unwrapped from its EXPLICIT tag. With code 0 the
		// element is cast as decoded.
		if (code == 0 || seq.elementAt(1) != null) {
			ASN1Value attrs = code == 0 ? seq.elementAt(1) : ((EXPLICIT)seq.elementAt(1)).getContent();
			attributes = (Bundle)attrs;
		}
		
		return new Record2(
			(Bundle2)seq.elementAt(0),
			attributes
		);
	}
}
