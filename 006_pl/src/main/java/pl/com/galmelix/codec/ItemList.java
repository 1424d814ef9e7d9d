/*
 * Wraps a SEQUENCE of EssCertId values for JSS encoding. The outer SEQUENCE is fixed at
 * construction, so encode always writes SEQUENCE { items } as first given. getItemArray returns
 * typed elements only when ChoiceTemplate2.getKeys() is non-null.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

public class ItemList implements org.mozilla.jss.asn1.ASN1Value {
	
	/**
	 * Holds the constructor's items as its only member; this wrapper is what both encode methods
	 * write.
	 */
	private org.mozilla.jss.asn1.SEQUENCE sequence = new org.mozilla.jss.asn1.SEQUENCE();
	private org.mozilla.jss.asn1.SEQUENCE items;
	private final static org.mozilla.jss.asn1.Tag tag = org.mozilla.jss.asn1.SEQUENCE.TAG;
	private final static Line helper = new Line();

	public ItemList(org.mozilla.jss.asn1.SEQUENCE items) {
		super();
		sequence.addElement(items);
		this.items = items;
	}

	public org.mozilla.jss.asn1.SEQUENCE getItems() {
		return items;
	}

	/**
	 * Does not update the sequence that encode writes, so a replaced list is visible only through
	 * the getters.
	 */
	public void setItems(org.mozilla.jss.asn1.SEQUENCE toBeCerts) {
		this.items = toBeCerts;
	}

	/**
	 * Unchecked casts; an element that is not an EssCertId throws ClassCastException. With no
	 * markers, all slots stay null.
	 */
	public pl.com.galmelix.asn1.EssCertId[] getItemArray() {
		int[] markers = ChoiceTemplate2.getKeys();
		pl.com.galmelix.asn1.EssCertId[] destination = new pl.com.galmelix.asn1.EssCertId[items.size()];
		for (int i = 0; i < destination.length; i++) {
			if (markers == null) {
				break;
			}
			destination[i] = ((pl.com.galmelix.asn1.EssCertId) items.elementAt(i));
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

	public static Line getHelper() {
		return helper;
	}
	
	static org.mozilla.jss.asn1.Tag getDefaultTag() {
		return tag;
	}

}
