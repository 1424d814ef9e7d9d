/*
 * Holds an algorithm identifier, a BIT STRING and an optional certificate sequence, and encodes
 * them as one SEQUENCE. The output SEQUENCE is assembled once in the constructor, so encode only
 * writes that prepared structure. Element access reads the static FlagDecoder state on each call.
 */
package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class PairValue implements ASN1Value {
	private AlgorithmIdentifier key;
	private BIT_STRING value;
	private SEQUENCE elements;
	
	/**
	 * Prepared output holding the key, the value, then the certificate sequence under explicit tag
	 * 0, the last only when it was non-null at construction.
	 */
	private SEQUENCE encoder;
	
	private static final Tag TAG = SEQUENCE.TAG;
	private static final PairDecoder DECODER = new PairDecoder();
	
	public AlgorithmIdentifier getKey() {
		return key;
	}
	
	public BIT_STRING getValue() {
		return value;
	}
	
	public int size() {
		// While the flag reads not initialized, null elements count as zero.
		return FlagDecoder.isNotInitialized() && elements == null ? 0 : elements.size();
	}
	
	public org.mozilla.jss.pkix.cert.Certificate getElement(int index) {
		ASN1Value element = elements;
		// While the flag reads not initialized, null elements throw ArrayIndexOutOfBoundsException
		// for any index; otherwise the element at index is cast to Certificate.
		if (FlagDecoder.isNotInitialized()) {
			if (elements == null) {
				throw new ArrayIndexOutOfBoundsException();
			}
			element = elements.elementAt(index);
		}
		return (org.mozilla.jss.pkix.cert.Certificate)element;
	}
	
	public PairValue(AlgorithmIdentifier key, BIT_STRING value, SEQUENCE signatures) {
		encoder = new SEQUENCE();
		this.key = key;
		encoder.addElement(key);
		this.value = value;
		encoder.addElement(value);
		
		this.elements = signatures;
		if (signatures != null) {
			encoder.addElement(new EXPLICIT(new Tag(0), signatures));
		}
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		encode(TAG, stream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream stream) throws IOException {
		encoder.encode(implicitTag, stream);
	}

	public static PairDecoder getDecoder() {
		return DECODER;
	}

	static Tag getDefaultTag() {
		return TAG;
	}
}
