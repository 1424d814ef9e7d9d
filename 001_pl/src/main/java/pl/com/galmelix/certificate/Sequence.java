/*
 * Carries a ProtocolMessage head and an optional list of certificate extensions, encoding them as
 * a SEQUENCE in which the list sits inside an explicit [0] tag. The encoded form is fixed in the
 * constructor. size and getItem read the stored list, and SequenceDecoder builds instances from a
 * stream.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;

public class Sequence implements ASN1Value {
	
	private static final Tag tag = SEQUENCE.TAG;
	private static final SequenceDecoder decoder = new SequenceDecoder();

	private ProtocolMessage head;
	private SEQUENCE items;

	// elements written on encoding
	private SEQUENCE sequence;
	
	public ProtocolMessage getHead() {
		return this.head;
	}
	
	public int size()
	{
		if (items==null)
			return 0;
		return items.size();
	}
	

	/**
	 * Throws ArrayIndexOutOfBoundsException when there is no list, so check size() first; size()
	 * returns 0 in that case. A ClassCastException follows if the element is not an Extension.
	 */
	public Extension getItem(int index) 
	{
		ASN1Value element = items;
		if (items==null)
			throw new ArrayIndexOutOfBoundsException();
		element = items.elementAt(index);
		
		return (Extension)element;
	}
	
	public Sequence(ProtocolMessage head, SEQUENCE items)
	{
		String mode=ReportDecoder.getMode();
		
		sequence = null;

		this.head = null;
		this.items = null;

		sequence = new SEQUENCE();
		
		this.head = head;
		sequence.addElement(head); 
		// Both branches store items and add the [0] wrapper only for a non-null list, so the mode
		// does not change the encoding.
		if (mode!=null) {
			this.items = items;
			if (items == null) {
				return ;
			}
			sequence.addElement(new EXPLICIT(Tag.get(0L), items));
		} else {
			this.items = items;
			if (items != null)
				sequence.addElement(new EXPLICIT(Tag.get(0L), items));
		}
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		encode(tag, stream);
	}


	@Override
	public void encode(Tag tag, OutputStream stream) throws IOException {
		sequence.encode(tag, stream);		
	}

	public static SequenceDecoder getDecoder()
	{
		return decoder;
	}
	
	static Tag tag()
	{
		return tag;
	}
	
}
