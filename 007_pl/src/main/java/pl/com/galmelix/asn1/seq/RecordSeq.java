/*
 * Combines a Name, a UTCTime and an optional INTEGER into one SEQUENCE, in that order, built once
 * by the constructor. Encoding writes the stored SEQUENCE, and the getters return the original
 * component objects.
 */
package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.Name;

public class RecordSeq implements ASN1Value {
	private SEQUENCE value;
	private Name source;
	private UTCTime ident;
	private INTEGER extra;
	
	public RecordSeq(Name source,UTCTime ident,INTEGER extra) {
		this.source=source;
		this.ident=ident;
		this.extra=extra;
		this.value = new SEQUENCE();
		// Name and UTCTime fill the first two positions unconditionally. Only extra is optional,
		// so a record without it encodes two elements and a record with it encodes three.
		this.value.addElement(source);
		this.value.addElement(ident);
		if (extra!=null)
			this.value.addElement(extra);
	}

	public UTCTime getIdent() {
		return ident;
	}

	public Name getSource() {
		return source;
	}

	public INTEGER getExtra() {
		return extra;
	}

	
	static Tag TAG = SEQUENCE.TAG;
	
	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		encode(TAG, os);
	}

	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		// A tag passed in replaces only the outer SEQUENCE tag; Name, UTCTime and INTEGER keep
		// their own tags.
		value.encode(tag, os);
	}

	public static RecordSeqFactory getFactory() {
		return instance;
	}

	private static RecordSeqFactory instance = new RecordSeqFactory();
	
}
