package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;

public class ContentDecoder implements h {
	
	private r registry;
	
	public ContentDecoder() {
		registry = new r();
		registry.a(e.d());
		registry.a(new ai(1L), TaggedContent.getTemplate());
	}

	@Override
	public boolean a(ai tag) {
		return registry.a(tag);
	}

	@Override
	public j a(InputStream ins) throws IOException,
			InvalidBERException {
		q decoder = (q) registry.a(ins);

                int[] b = BaseElement.getFlags();

		final ai tag = decoder.a_3();
		boolean matches = tag.equals(ad.d);
		if (b != null) {
			if (matches)
				return (SequenceContent) decoder.a_4();

			matches = tag.equals(ai.a(1L));
		}
		
		if (matches)
			return (TaggedContent) decoder.a_4();
		
		return null;
	}

	@Override
	public j a(ai tag, InputStream ins)
			throws IOException, InvalidBERException {
		org.mozilla.jss.util.f.a(a(tag));
		
		return a(ins);
	}

}
