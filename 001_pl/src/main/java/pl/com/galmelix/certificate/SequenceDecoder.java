/*
 * Reads a SEQUENCE of a ProtocolMessage and an optional explicit [0] SEQUENCE OF Extension, and
 * builds a Sequence from it. The given tag is forwarded to the template. When the list is absent,
 * the Sequence gets null items and its size() reports 0.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;

public class SequenceDecoder implements ASN1Template {
	
	private SEQUENCE.Template decoder;
	
	public SequenceDecoder() {
		decoder = new SEQUENCE.Template();
		decoder.addElement( ProtocolMessage.decoder() );
		decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(new Extension.Template())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Sequence.tag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(Sequence.tag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException 
	{	
		SEQUENCE sequence = (SEQUENCE)decoder.decode(tag, stream);
		// An absent optional element comes back as null, and the check below turns it into a
		// Sequence without items. When the element is present, its unwrapped content is the
		// SEQUENCE that the OF template produced.
		EXPLICIT items = (EXPLICIT)sequence.elementAt(1);
		
		if (items==null)
			return new Sequence((ProtocolMessage)sequence.elementAt(0), null);
		
		return new Sequence((ProtocolMessage)sequence.elementAt(0), (SEQUENCE)items.getContent());
	}

}
