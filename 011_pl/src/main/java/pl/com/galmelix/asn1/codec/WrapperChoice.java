package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;

/**
 * CHOICE value that delegates to either a <code>w</code> or an
 * <code>Envelope</code> object.
 */
public class WrapperChoice implements ASN1Value {

	public static final int KIND_SEQUENCE = 0;
	
	public static final int KIND_ENVELOPE = 1;
	
	private IA5String sequence;
	private Envelope envelope;
	

	// current object kind
	private int kind = -1;
	
	/**
	 * Returns delegated object of known type
	 * @return
	 */
	public IA5String getSequence() {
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
	ASN1Value delegate = null;
	
	public ASN1Value getDelegate() {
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
	public WrapperChoice(ASN1Value delegate) {
		setDelegate(delegate);
	}
	
	/**
	 * Creates instance of <code>WrapperChoice</code> that delegates to
	 * <code>w</code> initial object
	 * @param sequence object to be delegated
	 */
	public WrapperChoice(IA5String sequence) {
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
	public Tag getTag() {
		return delegate.getTag();
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		delegate.encode(ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		delegate.encode(tag, ostream);
	}
	
	/**
	 * Assigns new object to current <code>WrapperChoice</code>.
	 * Determines the type of newly assigned object and delegates all other
	 * methods to newly assigned object.
	 * @param newObject New object to bo assigned
	 * @throws IllegalArgumentException if newly assigned object is not a
	 * reference to one of <code>w or Envelope</code>
	 */
	public void setDelegate(ASN1Value newObject) {
		delegate = newObject;
		if(newObject instanceof IA5String) {
			sequence = (IA5String)newObject;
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
