package pl.com.galmelix.asn1.values;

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
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Decodes an Envelope: header, a tagged body choice and subject, followed by optional issuer at
 * context tag 0 and extensions at context tag 1.
 */
public class EnvelopeDecoder implements h {
	private aa templates;
	
	public EnvelopeDecoder() {
		templates = new aa();
		
		templates.a(new SingleNode());
		templates.a(new org.mozilla.jss.asn1.f());
		templates.a(new aq());

		templates.b(new L(new ai(0L), new aq()));
		templates.b(new L(new ai(1L), new Z(new org.mozilla.jss.d.a.i())));
	}

	@Override
	public boolean a(ai tag) {
		return Envelope.getTag().equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException, IOException {
		return a(Envelope.getTag(), stream);
	}

	@Override
	public j a(ai tag, InputStream stream) throws InvalidBERException, IOException {
		// The flag is read after the template parse, so the parse itself does not depend on it.
		ad seq = (ad)templates.a(tag, stream);
		Envelope2 header = (Envelope2)seq.a(0);
		boolean initialized = FlagDecoder.isInitialized();
		Body body = null;
		org.mozilla.jss.asn1.e bodyItem = (org.mozilla.jss.asn1.e)seq.a(1);
		// the body type is chosen by the context tag; unknown tags leave it null
		if (initialized) {
			if (bodyItem.a_3().a() == 0) {
				// The body arrives as raw tagged content, so it is re-decoded from its own bytes
				// with the decoder picked by tag number.
				BodyDecoder items = (BodyDecoder)BodyDecoder.getDecoder().a(bodyItem.a_3(), new ByteArrayInputStream(bodyItem.a_4()));
				body = items;
			}
		} else if (bodyItem.a_3().a() == 0) {
			// Without the flag: tag 0 gives an Extension, 1 a BaseElement and 2 a BodyDecoder.
			Extension ext = (Extension)Extension.getDecoder().a(bodyItem.a_3(), new ByteArrayInputStream(bodyItem.a_4()));
			body = ext;
		} else if (bodyItem.a_3().a() == 1) {
			BaseElement empty = (BaseElement)BaseElement.getEmpty().a(bodyItem.a_3(), new ByteArrayInputStream(bodyItem.a_4()));
			body = empty;
		} else if (bodyItem.a_3().a() == 2) {
			BodyDecoder items = (BodyDecoder)BodyDecoder.getDecoder().a(bodyItem.a_3(), new ByteArrayInputStream(bodyItem.a_4()));
			body = items;
		}

		an subject = (an)seq.a(2);
		// The issuer is null only when absent and the flag is unset; otherwise its explicit
		// wrapper is unwrapped.
		Envelope result = new Envelope(header, body, subject, (!initialized && seq.a(3) == null ? null : (an)((K)seq.a(3)).a_4()));
		if (initialized || seq.a(4) != null) {
			result.setExtensions((ad)((K)seq.a(4)).a_4());
		}
		// The flag is toggled only when an XML node is current; otherwise it stays as it was.
		if (XmlNodeBase.getCurrent() == null) {
			return result;
		}
		FlagDecoder.setInitialized(!initialized);
		return result;
	}
}
