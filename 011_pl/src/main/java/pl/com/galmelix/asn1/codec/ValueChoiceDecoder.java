package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.y;
import org.mozilla.jss.util.f;

/**
 * ValueChoiceDecoder for decoding instances of <code>ValueChoice</code> type.
 *
 */
public class ValueChoiceDecoder implements h {

	/**
	 * Tag registry used for decoding purposes
	 */
	private r registry;

	/**
	 * Constructs valueChoiceDecoder
	 */
	public ValueChoiceDecoder() {
		registry = new r();
		registry.a(w.a_5());
		registry.a(y.a_6());
		registry.a(v.a_5());
		registry.a(A.a_5());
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
	 * Decodes <code>ValueChoice</code> element from the specified stream
	 * @param istream <code>ValueChoice</code> data source
	 * @return decoded <code>ValueChoice</code> object
	 */
	@Override
	public j a(InputStream istream) throws InvalidBERException,	IOException {
		// decode contents to q
		q q1 = (q)registry.a(istream);
		return new ValueChoice(q1.a_4());
	}

	/**
	 * Decodes <code>ValueChoice</code> from specified stream
	 * @param tag Tag that must be one of the allowed types
	 * @param istream <code>ValueChoice</code> data source
	 * @return decoded <code>ValueChoice</code> object
	 */
	@Override
	public j a(ai tag, InputStream istream) throws InvalidBERException,
			IOException {
		//decode
		f.a(a(tag));
		return a(istream);

	}

}
