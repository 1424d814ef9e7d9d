/*
 * Pairs an AlgorithmIdentifier with an OCTET_STRING and encodes them as a two-element SEQUENCE,
 * key first. The SEQUENCE is filled in the constructor and both encode methods write it, and
 * KeyValuePairDecoder rebuilds instances from that encoding.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class KeyValuePair implements org.mozilla.jss.asn1.ASN1Value {

	private SEQUENCE sequence = new SEQUENCE();
	private AlgorithmIdentifier key;
	private OCTET_STRING value;
	
	
	
	/**
	 * Both elements go into the SEQUENCE here, so the key-then-value order fixed at construction
	 * is the order encode writes.
	 */
	public KeyValuePair(AlgorithmIdentifier key, OCTET_STRING value) {
		super();
		sequence.addElement(key);
		sequence.addElement(value);
		this.key = key;
		this.value = value;
		
	}
	public AlgorithmIdentifier getKey() {
		return key;
	}

	
	
	
	public void setKey(AlgorithmIdentifier key) {
		this.key = key;
	}

	
	
	
	public OCTET_STRING getValue() {
		return value;
	}

	
	
	
	public void setValue(OCTET_STRING value) {
		this.value = value;
	}
	private static final Tag tag = SEQUENCE.TAG;
	
	@Override
	public Tag getTag() {
		return tag ;
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		sequence.encode(os);
		
	}

	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		sequence.encode(tag, os);
		
	}
	private static final KeyValuePairDecoder decoder =
	        new KeyValuePairDecoder();
	public static KeyValuePairDecoder getDecoder() {
	    return decoder;
	}
	/**
	 * Package-level access used by KeyValuePairDecoder to match the tag and to supply the default
	 * tag.
	 */
	static Tag tag() {
		return tag;
	}
}
