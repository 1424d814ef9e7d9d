package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.fb;
import org.mozilla.jss.asn1.gb;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.jb;
import org.mozilla.jss.asn1.lc;
import org.mozilla.jss.asn1.pb;
import org.mozilla.jss.asn1.xb;
import org.mozilla.jss.asn1.yb;
import org.mozilla.jss.d.a.f;

import pl.com.galmelix.xml.Flags;

public class MessageTemplate implements h {

	yb template = new yb();
	
	public MessageTemplate() {
		template.a(RevokedEntry.getCodec());
		gb extTemplate = fb.b();
		extTemplate.a(new gc(0), pb.b());
		extTemplate.a(new gc(1), Identifier.getCodec());
		extTemplate.a(new gc(2), pb.b());
		template.a(extTemplate);
		template.a(lc.a_4());
		
		jb marker = new jb(new gc(0), lc.a_4());
		template.b(marker);
		xb attrbSer = new xb(f.d());
		jb attrib = new jb(new gc(1), attrbSer);
		template.b(attrib);
	}
	
	@Override
	public boolean a(gc gc) {
		return Envelope.TAG.equals(gc);
	}
	
	@Override
	public j a(InputStream ins)
			throws InvalidBERException, IOException {
		return a(Envelope.TAG, ins);
	}
	
	@Override
	public j a(gc gc, InputStream ins)
			throws InvalidBERException, IOException {
		
		int mode = DecodeState.mode;
		bc ele = (bc) template.a(gc, ins);
		
		Envelope env = new Envelope(
				(RevokedEntry)ele.a(0),
				(e)((fb)ele.a(1)).a_3(),
				(lc)ele.a(2));
		
		j exst = ele.a(3);
		if (mode == 0) {
			if (exst != null) {
				exst = ele.a(3);
				env.setMarker((lc)
						((ib)exst).a_3());	
			}
			exst = ele.a(4);
		}
		
		if (mode == 0) {
			if (exst != null) {
				exst = ele.a(4);
				env.setAttributes((bc)
						((ib)exst).a_3());	
			}			
		} else {
			env.setAttributes((bc)
					((ib)exst).a_3());
		}
		
		if (Flags.counter != 0) {
			mode++;
			DecodeState.mode = mode;
		}
		
		return env;
	}
}
