/*
 * Holds an ASN.1 SEQUENCE of an algorithm identifier, a bit string and an optional list of
 * certificates, and writes it back out through a SEQUENCE assembled in the constructor.
 * EntryCodec, shared through getCodec, is the matching reader and builds instances from its parsed
 * fields.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class Entry implements ASN1Value {
	
	private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier key;
	private BIT_STRING owner;
	private SEQUENCE items;
	/**
	 * Built once in the constructor from the same three values in field order, and both encode
	 * methods delegate to it.
	 */
	private SEQUENCE encoder;
	
	private static final Tag TAG = SEQUENCE.TAG;
	private static final EntryCodec CODEC = new EntryCodec();
	
	public Entry(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier key, BIT_STRING owner, SEQUENCE items) {
		this.encoder = new SEQUENCE();
		
		this.key = key;
		this.encoder.addElement(key);
		this.owner = owner;
		this.encoder.addElement(owner);
		this.items = items;
		this.encoder.addElement(items);
	}
	
	public AlgorithmIdentifier getKey() {
		return this.key;
	}
	
	public BIT_STRING getOwner() {
		return this.owner;
	}
	
	public int getItemCount() {
		// A null list counts as zero items, so callers can loop up to this count without a null
		// check.
		return this.items == null ? 0 : this.items.size();
	}
	
	public Certificate getItem(int index) {
		if (this.items == null) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return (Certificate)this.items.elementAt(index);
	}
	
	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		encode(TAG, out);
	}

	@Override
	public void encode(Tag expliciteTag, OutputStream out) throws IOException {
		this.encoder.encode(expliciteTag, out);
	}

	public static EntryCodec getCodec() {
		return CODEC;
	}
	
	static Tag getDefaultTag() {
		return TAG;
	}
}
