/*
 * Parses a SEQUENCE of a signed list followed by an optional [0]-tagged key chain, and rebuilds a
 * Message from it. The template is built once per decoder and reused, and Message keeps one shared
 * instance.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class MessageDecoder implements ASN1Template {
	
	private SEQUENCE.Template decoder;
	
	public MessageDecoder() {
		decoder = new SEQUENCE.Template();
		decoder.addElement(SignedList.getDecoder());
		decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new KeyChainCodec()));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Message.tag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(Message.tag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException 
	{
		String mode=ReportDecoder.getMode();
		
		// The tag argument is not passed on here, so the outer SEQUENCE is read with the
		// template's own default tag.
		SEQUENCE sequence = (SEQUENCE)this.decoder.decode(stream);

		SignedList header = (SignedList)sequence.elementAt(0);
		KeyChain trustList=null;
		
		ASN1Value trustListElement = sequence.elementAt(1);
		
		// With a non-null mode, the explicit [0] wrapper is unwrapped to reach the key chain. An
		// absent optional element reads as null and leaves the body null.
		if (mode!=null)
		{
			if (trustListElement != null)
				trustList = (KeyChain)((EXPLICIT)sequence.elementAt(1)).getContent();
		}
		else
		{
			trustList = (KeyChain)trustListElement;
		}

		return new Message(header, trustList);
	}

}
