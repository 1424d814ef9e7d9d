package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.y;

/**
 * CHOICE value that delegates to one of <code>w, y, v</code> or
 * <code>A</code> objects.
 */
public class ValueChoice implements j {

	public static final int KIND_SEQUENCE = 0;
	
	public static final int KIND_SET = 1;
	
	public static final int KIND_INTEGER = 2;
	
	public static final int KIND_NULL = 3;
	
	private w sequence;
	private y set;
	private v integer;
	private A nullValue;
	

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
	public y getSet() {
		return set;
	}
	
	/**
	 * Returns delegated object of known type
	 * @return
	 */
	public v getInteger() {
		return integer;
	}
	
	/**
	 * Returns delegated object of known type
	 * @return
	 */
	public A getNullValue() {
		return nullValue;
	}

	/**
	 * Reference to the delegated object
	 */
	j delegate = null;
	
	public j getDelegate() {
		return delegate;
	}
	
	/**
	 * Retrieves kind of current object as one of <code>KIND_...</code> constant
	 * @return kind of current object
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * Creates instance of <code>ValueChoice</code> with initial object that
	 * is an instance of one of allowable classes, i.e. <code>w, y, v</code> or
	 * <code>A</code>
	 * @param delegate object to be delegated
	 */
	public ValueChoice(j delegate) {
		assign(delegate);
	}
	
	/**
	 * Creates instance of <code>ValueChoice</code> that delegates to
	 * <code>w</code> initial object
	 * @param sequence object to be delegated
	 */
	public ValueChoice(w sequence) {
		this.sequence = sequence;
		delegate = sequence;
		kind = KIND_SEQUENCE;
	}

	/**
	 * Creates instance of <code>ValueChoice</code> that delegates to
	 * <code>y</code> initial object
	 * @param set object to be delegated
	 */
	public ValueChoice(y set) {
		this.set = set;
		this.delegate = set;
		kind = KIND_SET;
	}

	/**
	 * Creates instance of <code>ValueChoice</code> that delegates to
	 * <code>v</code> initial object
	 * @param integer object to be delegated
	 */
	public ValueChoice(v integer) {
		this.integer = integer;
		this.delegate = integer;
		kind = KIND_INTEGER;
	}

	/**
	 * Creates instance of <code>ValueChoice</code> that delegates to
	 * <code>A</code> initial object
	 * @param nullValue object to be delegated
	 */
	public ValueChoice(A nullValue) {
		this.nullValue = nullValue;
		this.delegate = nullValue;
		kind = KIND_NULL;
	}

	@Override
	public String toString() {
		return delegate.toString();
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
	 * Assigns new object to current <code>ValueChoice</code>.
	 * Determines the type of newly assigned object and delegates all other
	 * methods to newly assigned object.
	 * @param newObject New object to bo assigned
	 * @throws IllegalArgumentException if newly assigned object is not a
	 * reference to one of <code>w, y, v</code> or <code>A</code>
	 */
	public void assign(j newObject) {
		delegate = newObject;
		if(newObject instanceof w) {
			sequence = (w)newObject;
			kind = KIND_SEQUENCE;
		} else if (newObject instanceof y) {
			set = (y)newObject;
			kind = KIND_SET;
		} else if (newObject instanceof A) {
			nullValue = (A)newObject;
			kind = KIND_NULL;
		} else if (newObject instanceof v) {
			integer = (v)newObject;
			kind = KIND_INTEGER;
		} else
			throw new IllegalArgumentException(errorMessage);
	}

	
	private static final String errorMessage = "".intern();
	private static final ValueChoiceDecoder DECODER = new ValueChoiceDecoder();

	public static ValueChoiceDecoder getDecoder() {
		return DECODER;
	}
}
