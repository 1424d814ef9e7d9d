/*
 * Holds an AlgorithmIdentifier header, a BIT_STRING footer and a SEQUENCE of certificates, and
 * encodes them as an ASN.1 SEQUENCE. The constructor stores each value and also appends it to an
 * internal buffer SEQUENCE in the same order, so encode just writes that buffer. There are no
 * setters, so the buffer and the fields stay in step. EnvelopeTemplate decodes into this class
 * through the constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class Envelope implements ASN1Value {
	/**
	 * Filled only by the constructor; encode writes it as is and never rebuilds it from the
	 * fields.
	 */
	private SEQUENCE buffer = new SEQUENCE();
	private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier header;
	private org.mozilla.jss.asn1.BIT_STRING footer;
	private SEQUENCE items = null;
	
	private static final Tag TAG = SEQUENCE.TAG;
	private static final EnvelopeTemplate TEMPLATE = new EnvelopeTemplate();
	
	public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getHeader() {
		return header;
	}
	
	public org.mozilla.jss.asn1.BIT_STRING getFooter() {
		return footer;
	}
	
	public int getItemCount() {
		// A nonzero code makes a null items list count as zero.
		int x = MessageDecoder.getCode();
		
		if((x ^ 0) != 0) {
			if(items == null) return 0;
		}
		
		return items.size();
	}
	
	public org.mozilla.jss.pkix.cert.Certificate getItem(int index) {
		int x = MessageDecoder.getFlag();
		ASN1Value item = items;
		
		// With a zero flag a null list throws ArrayIndexOutOfBoundsException, and otherwise the
		// element at index is returned.
		if((x ^ 0) == 0) {
			if(items == null) throw new ArrayIndexOutOfBoundsException();
			item = items.elementAt(index);
		}
		
		return (org.mozilla.jss.pkix.cert.Certificate) item;
	}
	
	public Envelope(
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier header,
		org.mozilla.jss.asn1.BIT_STRING footer,
		SEQUENCE items) {
		
		this.header = header;
		buffer.addElement(header);
		this.footer = footer;
		buffer.addElement(footer);
		
		this.items = items;
		buffer.addElement(items);
		
		return;
	}
	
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
		// The caller's tag is passed straight through, and encode(os) supplies the SEQUENCE tag.
		buffer.encode(tag, os);
		return;
	}
	
	public static EnvelopeTemplate getTemplate() {
		return TEMPLATE;
	}
	
	static Tag tagValue() {
		return TAG;
	}
}
