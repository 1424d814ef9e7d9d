package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.w;

/**
 * CHOICE value that delegates to either a <code>w</code> or an
 * <code>Envelope</code> object.
 */
public class WrapperChoice implements j {

	public static final int KIND_SEQUENCE = 0;
	
	public static final int KIND_ENVELOPE = 1;
	
	private w sequence;
	private Envelope envelope;
	

	// current object kind
	private int kind = -1;
	
	/**
	 * Returns delegated object of known type
	 * @return
	 */
	public w getSequence() {
		return sequence;
	}
	
	/**
	 * Returns delegated object of known type
	 * @return
	 */
	public Envelope getEnvelope() {
		return envelope;
	}

	/**
	 * Reference to the delegated object
	 */
	j delegate = null;
	
	public j getDelegate() {
		return delegate;
	}
	
	/**
	 * Retrieves kind of current object as one of <code>KIND_</code> constant
	 * @return kind of current object
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * Creates instance of <code>WrapperChoice</code> with initial object that
	 * is an instance of one of allowable classes, i.e. <code>w or
	 * Envelope</code>
	 * @param delegate object to be delegated
	 */
	public WrapperChoice(j delegate) {
		setDelegate(delegate);
	}
	
	/**
	 * Creates instance of <code>WrapperChoice</code> that delegates to
	 * <code>w</code> initial object
	 * @param sequence object to be delegated
	 */
	public WrapperChoice(w sequence) {
		this.sequence = sequence;
		delegate = sequence;
		kind = KIND_SEQUENCE;
	}

	/**
	 * Creates instance of <code>WrapperChoice</code> that delegates to
	 * <code>Envelope</code> initial object
	 * @param envelope object to be delegated
	 */
	public WrapperChoice(Envelope envelope) {
		this.envelope = envelope;
		this.delegate = envelope;
		kind = KIND_ENVELOPE;
	}

	@Override
	public ai a_3() {
		return delegate.a_3();
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		delegate.a(ostream);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		delegate.a(tag, ostream);
	}
	
	/**
	 * Assigns new object to current <code>WrapperChoice</code>.
	 * Determines the type of newly assigned object and delegates all other
	 * methods to newly assigned object.
	 * @param newObject New object to bo assigned
	 * @throws IllegalArgumentException if newly assigned object is not a
	 * reference to one of <code>w or Envelope</code>
	 */
	public void setDelegate(j newObject) {
		delegate = newObject;
		if(newObject instanceof w) {
			sequence = (w)newObject;
			kind = KIND_SEQUENCE;
		} else if (newObject instanceof Envelope) {
			envelope = (Envelope) newObject;
			kind = KIND_ENVELOPE;
		} else
			throw new IllegalArgumentException(errorMessage);
	}

	
	private static final String errorMessage = "".intern();
	private static final WrapperChoiceDecoder DECODER = new WrapperChoiceDecoder();

	public static WrapperChoiceDecoder getDecoder() {
		return DECODER;
	}
}
