package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Single-field SEQUENCE that wraps an item sequence.
 */
public class ItemList implements org.mozilla.jss.asn1.j {
	
	private org.mozilla.jss.asn1.ad sequence = new org.mozilla.jss.asn1.ad();
	private org.mozilla.jss.asn1.ad items;
	private final static org.mozilla.jss.asn1.ai tag = org.mozilla.jss.asn1.ad.d;
	private final static Line helper = new Line();

	public ItemList(org.mozilla.jss.asn1.ad items) {
		super();
		// Encoding holds the sequence passed in here; setItems later does not change the encoding.
		sequence.a(items);
		this.items = items;
	}

	public org.mozilla.jss.asn1.ad getItems() {
		return items;
	}

	public void setItems(org.mozilla.jss.asn1.ad toBeCerts) {
		this.items = toBeCerts;
	}

	/**
	 * Unchecked casts; an element that is not a CertIdEntry throws ClassCastException. With no
	 * markers, all slots stay null.
	 */
	public CertIdEntry[] getItemArray() {
		int[] markers = ChoiceTemplate2.getKeys();
		CertIdEntry[] destination = new CertIdEntry[items.a_4()];
		for (int i = 0; i < destination.length; i++) {
			if (markers == null) {
				break;
			}
			destination[i] = ((CertIdEntry) items.a(i));
		}
		return destination;
	}

	@Override
	public org.mozilla.jss.asn1.ai a_3() {
		return tag;
	}

	@Override
	public void a(OutputStream stream) throws IOException {
		sequence.a(stream);
	}

	@Override
	public void a(org.mozilla.jss.asn1.ai tag, OutputStream stream)
			throws IOException {
		sequence.a(tag, stream);
	}

	public static Line getHelper() {
		return helper;
	}
	
	static org.mozilla.jss.asn1.ai getTag() {
		return tag;
	}

}
