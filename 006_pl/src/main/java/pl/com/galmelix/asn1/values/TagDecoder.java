package pl.com.galmelix.asn1.values;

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

/**
 * Decodes a SEQUENCE holding one required element and an optional element under context tag 0 into
 * a BaseElement.
 */
public class TagDecoder implements h {
	private aa templates;
	
	public TagDecoder() {
		templates = new aa();
		templates.a(new aq());
		templates.b(new L(new ai(0L), new Q()));
	}

	@Override
	public boolean a(ai tag) {
		return BaseElement.getSequenceTag().equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException, IOException {
		return a(BaseElement.getSequenceTag(), stream);
	}

	@Override
	public j a(ai tag, InputStream stream) throws InvalidBERException, IOException {
		// Field 0 is required; field 1 is optional, so seq.a(1) is null when the element was
		// absent.
		ad seq = (ad)templates.a(tag, stream);
		boolean initialized = FlagDecoder.isInitialized();
		
		BaseElement result = new BaseElement((an)seq.a(0));
		// when the flag is set the tagged element is read without a presence check
		if (initialized || seq.a(1) != null) {
			result.setExtra((az)((K)seq.a(1)).a_4());
		}
		return result;
	}
}
