/*
 * Wraps a SEQUENCE OF RecordValue for JSS encoding, with an optional extras sequence that
 * ElementListDecoder fills in. The wrapped SEQUENCE is fixed when the object is built, so encoding
 * writes SEQUENCE { elements } and never includes extras.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

public class ElementList implements org.mozilla.jss.asn1.ASN1Value {

	/**
	 * Holds the constructor's elements as its only member. Neither setter touches it, so the
	 * encoded output ignores later setElements or setExtras calls.
	 */
	private org.mozilla.jss.asn1.SEQUENCE sequence = new org.mozilla.jss.asn1.SEQUENCE();
	private org.mozilla.jss.asn1.SEQUENCE elements;
	private org.mozilla.jss.asn1.SEQUENCE extras;
	private final static org.mozilla.jss.asn1.Tag tag = org.mozilla.jss.asn1.SEQUENCE.TAG;
	private final static ElementListDecoder helper = new ElementListDecoder();
	
	public ElementList(org.mozilla.jss.asn1.SEQUENCE elements) {
		super();
		sequence.addElement(elements);
		this.elements = elements;
	}

	public org.mozilla.jss.asn1.SEQUENCE getElements() {
		return elements;
	}

	/**
	 * Changes what getElements and getElementArray return, but not what encode writes.
	 */
	public void setElements(org.mozilla.jss.asn1.SEQUENCE input) {
		this.elements = input;
	}

	public org.mozilla.jss.asn1.SEQUENCE getExtras() {
		return extras;
	}

	public void setExtras(org.mozilla.jss.asn1.SEQUENCE entries) {
		this.extras = entries;
	}

	/**
	 * Unchecked casts: a non-RecordValue element throws ClassCastException. When getKeys returns
	 * null, the loop breaks at once, leaving every slot null.
	 */
	public RecordValue[] getElementArray() {
		RecordValue[] destination = new RecordValue[elements.size()];
		int[] markers = ChoiceTemplate2.getKeys();
		for (int i = 0; i < destination.length; i++) {
			if (markers == null) {
				break;
			}
			destination[i] = ((RecordValue) elements.elementAt(i));
		}
		return destination;
	}

	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		sequence.encode(stream);
	}

	@Override
	public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream stream)
			throws IOException {
		sequence.encode(tag, stream);
	}

	public static ElementListDecoder getHelper() {
		return helper;
	}

	static org.mozilla.jss.asn1.Tag getDefaultTag() {
		return tag;
	}

}
