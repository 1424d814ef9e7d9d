package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.Q;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.aq;
import org.mozilla.jss.asn1.az;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class TicketCodec implements h {
	
	private aa registry;
	
	public TicketCodec() {
		this.registry = new aa();
		this.registry.a(new aq());
		this.registry.b(new L(new ai(0L), new Q()));
	}

	@Override
	public boolean a(ai tag) {
		return ContentEncoder.getTag().equals(tag);
	}

	@Override
	public j a(InputStream in) throws InvalidBERException, IOException {
		return a(ContentEncoder.getTag(), in);
	}

	@SuppressWarnings("unchecked")
	@Override
	public j a(ai tag, InputStream in) throws InvalidBERException, IOException {
		ad decoded;
		
		decoded = (ad)registry.a(tag, in);
		
		an content = (an)decoded.a(0);
		ContentEncoder ticket = new ContentEncoder(content);
		
		// optional explicitly tagged [0] part
		if (decoded.a(1) != null) {
			K extra = (K)decoded.a(1);
			ticket.setExtra((az)extra.a_4());
		}
	
		return ticket;
	}	
}
