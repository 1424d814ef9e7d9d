package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SEQUENCE holding an element sequence; the extras field is kept but never encoded.
 */
public class ElementList implements org.mozilla.jss.asn1.j {

	private org.mozilla.jss.asn1.ad sequence = new org.mozilla.jss.asn1.ad();
	private org.mozilla.jss.asn1.ad elements;
	private org.mozilla.jss.asn1.ad extras;
	private final static org.mozilla.jss.asn1.ai tag = org.mozilla.jss.asn1.ad.d;
	private final static ElementListDecoder helper = new ElementListDecoder();
	
	public ElementList(org.mozilla.jss.asn1.ad elements) {
		super();
		// Only the constructor argument is encoded, so setElements and setExtras have no effect on
		// the output.
		sequence.a(elements);
		this.elements = elements;
	}

	public org.mozilla.jss.asn1.ad getElements() {
		return elements;
	}

	public void setElements(org.mozilla.jss.asn1.ad input) {
		this.elements = input;
	}

	public org.mozilla.jss.asn1.ad getExtras() {
		return extras;
	}

	public void setExtras(org.mozilla.jss.asn1.ad entries) {
		this.extras = entries;
	}

	/**
	 * Array length equals the element count; with no markers, no element is copied and all slots
	 * stay null.
	 */
	public RecordValue[] getElementArray() {
		RecordValue[] destination = new RecordValue[elements.a_4()];
		int[] markers = ChoiceTemplate2.getKeys();
		for (int i = 0; i < destination.length; i++) {
			if (markers == null) {
				break;
			}
			destination[i] = ((RecordValue) elements.a(i));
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

	public static ElementListDecoder getHelper() {
		return helper;
	}

	static org.mozilla.jss.asn1.ai getTag() {
		return tag;
	}

}
