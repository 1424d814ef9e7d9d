package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.TeletexString;

/**
 * CHOICE value that delegates to one of <code>w, y, v</code> or
 * <code>A</code> objects.
 */
public class ValueChoice implements ASN1Value {

	public static final int KIND_SEQUENCE = 0;
	
	public static final int KIND_SET = 1;
	
	public static final int KIND_INTEGER = 2;
	
	public static final int KIND_NULL = 3;
	
	private IA5String sequence;
	private TeletexString set;
	private BMPString integer;
	private UTF8String nullValue;
	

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
	public TeletexString getSet() {
		return set;
	}
	
	/**
	 * Returns delegated object of known type
	 * @return
	 */
	public BMPString getInteger() {
		return integer;
	}
	
	/**
	 * Returns delegated object of known type
	 * @return
	 */
	public UTF8String getNullValue() {
		return nullValue;
	}

	/**
	 * Reference to the delegated object
	 */
	ASN1Value delegate = null;
	
	public ASN1Value getDelegate() {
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
	public ValueChoice(ASN1Value delegate) {
		assign(delegate);
	}
	
	/**
	 * Creates instance of <code>ValueChoice</code> that delegates to
	 * <code>w</code> initial object
	 * @param sequence object to be delegated
	 */
	public ValueChoice(IA5String sequence) {
		this.sequence = sequence;
		delegate = sequence;
		kind = KIND_SEQUENCE;
	}

	/**
	 * Creates instance of <code>ValueChoice</code> that delegates to
	 * <code>y</code> initial object
	 * @param set object to be delegated
	 */
	public ValueChoice(TeletexString set) {
		this.set = set;
		this.delegate = set;
		kind = KIND_SET;
	}

	/**
	 * Creates instance of <code>ValueChoice</code> that delegates to
	 * <code>v</code> initial object
	 * @param integer object to be delegated
	 */
	public ValueChoice(BMPString integer) {
		this.integer = integer;
		this.delegate = integer;
		kind = KIND_INTEGER;
	}

	/**
	 * Creates instance of <code>ValueChoice</code> that delegates to
	 * <code>A</code> initial object
	 * @param nullValue object to be delegated
	 */
	public ValueChoice(UTF8String nullValue) {
		this.nullValue = nullValue;
		this.delegate = nullValue;
		kind = KIND_NULL;
	}

	@Override
	public String toString() {
		return delegate.toString();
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
	 * Assigns new object to current <code>ValueChoice</code>.
	 * Determines the type of newly assigned object and delegates all other
	 * methods to newly assigned object.
	 * @param newObject New object to bo assigned
	 * @throws IllegalArgumentException if newly assigned object is not a
	 * reference to one of <code>w, y, v</code> or <code>A</code>
	 */
	public void assign(ASN1Value newObject) {
		delegate = newObject;
		if(newObject instanceof IA5String) {
			sequence = (IA5String)newObject;
			kind = KIND_SEQUENCE;
		} else if (newObject instanceof TeletexString) {
			set = (TeletexString)newObject;
			kind = KIND_SET;
		} else if (newObject instanceof UTF8String) {
			nullValue = (UTF8String)newObject;
			kind = KIND_NULL;
		} else if (newObject instanceof BMPString) {
			integer = (BMPString)newObject;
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
