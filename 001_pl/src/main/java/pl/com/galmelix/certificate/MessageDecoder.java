package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class MessageDecoder implements h {
	
	private X decoder;
	
	public MessageDecoder() {
		decoder = new X();
		decoder.a(SignedList.getDecoder());
		decoder.b(new K(new af(0L), new KeyChainCodec()));
	}

	@Override
	public boolean a(af tag) {
		return Message.getTag().equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException, IOException {
		return a(Message.getTag(), stream);
	}

	@Override
	public j a(af tag, InputStream stream) throws InvalidBERException, IOException 
	{
		String mode=ReportDecoder.getMode();
		
		aa sequence = (aa)this.decoder.a(stream);

		SignedList header = (SignedList)sequence.a(0);
		KeyChain trustList=null;
		
		j trustListElement = sequence.a(1);
		
		if (mode!=null)
		{
			if (trustListElement != null)
				trustList = (KeyChain)((J)sequence.a(1)).a_4();
		}
		else
		{
			trustList = (KeyChain)trustListElement;
		}

		return new Message(header, trustList);
	}

}
