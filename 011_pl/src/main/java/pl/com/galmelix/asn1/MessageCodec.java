package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.aq;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.f;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.i;
import pl.com.galmelix.xml.XmlNodeBase;

public class MessageCodec implements h {

	private aa registry;
	
	public MessageCodec() {		
		this.registry = new aa();
		this.registry.a(new DigestCodec());
		this.registry.a(new f());
		this.registry.a(new aq());
		this.registry.b(new L(new ai(0L), new aq()));
		this.registry.b(new L(new ai(1L), new Z(new i())));
	}
	
	@Override
	public boolean a(ai tag) {
		return Message.getTag().equals(tag);
	}

	@Override
	public j a(InputStream in) throws InvalidBERException, IOException {
		return this.a(Message.getTag(), in);
	}

	@Override
	public j a(ai expliciteTag, InputStream in) throws InvalidBERException, IOException {
		ad decoded = (ad)this.registry.a(expliciteTag, in);
		Envelope head = (Envelope)decoded.a(0);
		Encodable meta = null;
		e metaField = (e)decoded.a(1);
		
		// the tag number of the second element selects the payload type
		if (metaField.a_3().a() == 0L) {
			meta = (PayloadCodec)PayloadCodec.getCodec().a(metaField.a_3(), new ByteArrayInputStream(metaField.a_4()));
		} else if (metaField.a_3().a() == 1L) {
			meta = (ContentEncoder)ContentEncoder.getDefaults().a(metaField.a_3(), new ByteArrayInputStream(metaField.a_4()));
		} else if (metaField.a_3().a() == 2L) {
			meta = (LegacyCodec)LegacyCodec.getCodec().a(metaField.a_3(), new ByteArrayInputStream(metaField.a_4()));
		}
		
		an label2 = (an)decoded.a(2);
		an digest = null;
		
		if (decoded.a(3) != null) {
			digest = (an)((K)decoded.a(3)).a_4();
		}

		Message parsed = new Message(head, meta, label2, digest);
		
		if (decoded.a(4) != null) {
			parsed.setEntries((ad)((K)decoded.a(4)).a_4());
		}

		if (XmlNodeBase.getRegistry() == null) {
			ValueDecoder.setConfig(new XmlNodeBase[] {null, null, null, null, null});
		}		
		
		return parsed;
	}
}
