/*
 * Holds a signed-list header and an optional key-chain body, and writes them as one SEQUENCE.
 * MessageDecoder builds instances back from a stream. The SEQUENCE to encode is put together once
 * in the constructor, so the getters and encode always work from the same fixed content.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class Message implements ASN1Value {

	private static final Tag tag = SEQUENCE.TAG;
	private static final MessageDecoder decoder = new MessageDecoder();

	private SignedList header;
	private KeyChain body;

	// elements written on encoding
	private SEQUENCE sequence;

	public SignedList getHeader() {
		return this.header;
	}

	public KeyChain getBody() {
		return this.body;
	}

	public Message(SignedList header, KeyChain trustList)
	{
		String mode=ReportDecoder.getMode();

		sequence = new SEQUENCE();

		this.header = header;
		sequence.addElement(header); 
		// Calling getMode() loads ReportDecoder, whose static block replaces a null mode. The mode
		// is therefore non-null unless setMode(null) was called, and on this path a null body adds
		// no second element.
		if (mode!=null)
		{
			this.body = trustList;
			if (trustList == null){
				return ;
			}
		}
		sequence.addElement(trustList);
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		encode(tag, stream);		
	}

	@Override
	public void encode(Tag tag, OutputStream stream) throws IOException {
		sequence.encode(tag, stream);
	}

	public static MessageDecoder getDecoder()
	{
		return decoder;
	}
	
	static Tag tag()
	{
		return tag;
	}

}
