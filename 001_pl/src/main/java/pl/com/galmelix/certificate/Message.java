package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;

public class Message implements j {

	private static final af tag = aa.d;
	private static final MessageDecoder decoder = new MessageDecoder();

	private SignedList header;
	private KeyChain body;

	// elements written on encoding
	private aa sequence;

	public SignedList getHeader() {
		return this.header;
	}

	public KeyChain getBody() {
		return this.body;
	}

	public Message(SignedList header, KeyChain trustList)
	{
		String mode=ReportDecoder.getMode();

		sequence = new aa();

		this.header = header;
		sequence.a(header); 
		if (mode!=null)
		{
			this.body = trustList;
			if (trustList == null){
				return ;
			}
		}
		sequence.a(trustList);
	}

	@Override
	public af a_3() {
		return tag;
	}

	@Override
	public void a(OutputStream stream) throws IOException {
		a(tag, stream);		
	}

	@Override
	public void a(af tag, OutputStream stream) throws IOException {
		sequence.a(tag, stream);
	}

	public static MessageDecoder getDecoder()
	{
		return decoder;
	}
	
	static af getTag()
	{
		return tag;
	}

}
