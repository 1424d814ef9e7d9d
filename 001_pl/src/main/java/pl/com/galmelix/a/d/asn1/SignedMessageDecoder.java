package pl.com.galmelix.a.d.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

import pl.com.galmelix.xml.NodeBase;

/**
 * Decodes a {@link SignedMessage}; only its content is kept.
 */
public class SignedMessageDecoder implements org.mozilla.jss.asn1.h {

	private X decoders = new X();
    
    public SignedMessageDecoder() {
        TimeRangeTemplate.getNodes();
        decoders.a(new W(new S()));
        decoders.a(new af(0L), new W(new TimeRangeTemplate()));
        decoders.a(new af(1L), new W(new TimeRangeTemplate()));
        if (NodeBase.isUnlocked()) TimeRangeTemplate.setNodes(new NodeBase[4]);
    }

	@Override
	public boolean a(af ag) {
		return SignedMessage.TAG.equals(ag);
	}

	@Override
    public org.mozilla.jss.asn1.j a(InputStream istream) throws IOException, InvalidBERException {
        return a(SignedMessage.TAG, istream);
    }
    
	@Override
    public org.mozilla.jss.asn1.j a(af ag, InputStream istream) throws IOException, InvalidBERException {
        aa sq = (aa)decoders.a(ag, istream);            
        return new SignedMessage(
                (aa)sq.a(0),
                null,
                null
                );
    }
}
