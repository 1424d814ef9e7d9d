package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.util.f;

/**
 * WrapperChoiceDecoder for decoding instances of <code>WrapperChoice</code> type.
 *
 */
public class WrapperChoiceDecoder implements h {

	/**
	 * Tag registry used for decoding purposes
	 */
	private r registry;

	/**
	 * Constructs WrapperChoiceDecoder
	 */
	public WrapperChoiceDecoder() {
		registry = new r();
		registry.a(w.a_5());
		registry.a(Envelope.getDecoder());
	}

	/**
	 * Checks if specified <code>ai</code> is one of allowed types, i.e.
	 * registered in decoder.
	 * @param tag <code>ai</code> to check
	 * @return true if <code>ai</code> is one of allowed types and false
	 * otherwise
	 */
	@Override
	public boolean a(ai tag) {
		return registry.a(tag);
	}

	/**
	 * Decodes <code>WrapperChoice</code> element from the specified stream
	 * @param istream <code>WrapperChoice</code> data source
	 * @return decoded <code>WrapperChoice</code> object
	 */
	@Override
	public j a(InputStream istream) throws InvalidBERException,	IOException {
		// decode contents to q
		q q1 = (q)registry.a(istream);
		return new WrapperChoice(q1.a_4());
	}

	/**
	 * Decodes <code>WrapperChoice</code> from specified stream
	 * @param tag Tag that must be one of the allowed types
	 * @param istream <code>WrapperChoice</code> data source
	 * @return decoded <code>WrapperChoice</code> object
	 */
	@Override
	public j a(ai tag, InputStream istream) throws InvalidBERException,
			IOException {
		//decode
		f.a(a(tag));
		return a(istream);

	}

}
