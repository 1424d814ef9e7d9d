package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.i;

public class SequenceDecoder implements h {
	
	private X decoder;
	
	public SequenceDecoder() {
		decoder = new X();
		decoder.a( ProtocolMessage.decoder() );
		decoder.b(new K(new af(0L), new W(new i())));
	}

	@Override
	public boolean a(af tag) {
		return Sequence.getTag().equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException, IOException {
		return a(Sequence.getTag(), stream);
	}

	@Override
	public j a(af tag, InputStream stream) throws InvalidBERException, IOException 
	{	
		aa sequence = (aa)decoder.a(tag, stream);
		J items = (J)sequence.a(1);
		
		if (items==null)
			return new Sequence((ProtocolMessage)sequence.a(0), null);
		
		return new Sequence((ProtocolMessage)sequence.a(0), (aa)items.a_4());
	}

}
