/*
 * Decodes a SEQUENCE holding a reason code and an optional [0]-tagged element into a Message. A
 * static flag, read by the other decoders and encoders in this package through getFlag and
 * getCode, decides whether the optional element is unwrapped from its explicit tag.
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

public class MessageDecoder 
	implements ASN1Template {
	private SEQUENCE.Template schema = new SEQUENCE.Template();
	
	private static int flag;
	static {
		if (getFlag() != 0)
			setFlag(61);
	}
	
	public MessageDecoder() {
		schema.addElement(ReasonCode.getTemplate());
		schema.addOptionalElement(
			new EXPLICIT.Template(
				new Tag(0), 
				new Content()
			)
		);
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return Message.getTag().equals(tag);
	}
	
	@Override
	public ASN1Value decode(
		InputStream stream
	) throws InvalidBERException, IOException {
		return decode(
			Message.getTag(), 
			stream
		);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) 
			throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE)schema.decode(tag, stream);
		
		ReasonCode code = (ReasonCode)seq.elementAt(0);
		
		AlgorithmIdentifier algorithm = null;
		int i = getCode();
		ASN1Value element = seq.elementAt(1);
		
		// A missing optional element is null, which fails instanceof and leaves algorithm null.
		if (i != 0) {				
			if (element instanceof EXPLICIT) {
				EXPLICIT c = (EXPLICIT)element;
				element = c.getContent();
			}
		}

		algorithm = (AlgorithmIdentifier)element;
		
		return new Message(code, algorithm);
	}

	public static void setFlag(int flag) {
		MessageDecoder.flag = flag;
	}

	public static int getFlag() {
		return flag;
	}

	/**
	 * Maps flag 0 to 49 and every other flag to 0; callers only test the result against 0.
	 */
	public static int getCode() {
		return getFlag() == 0 ? 49 : 0;
	}
}
