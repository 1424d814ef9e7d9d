package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class TaggedSequence implements j {

	private ad builder;
	private T tag;
	private ad items;
	

	/**
	 * Creates a <code>SEQUENCE</code> that contains specified items.
	 */
	public TaggedSequence(T tag, ad items) {
		builder = new ad();
		builder.a(tag);
		builder.a(items);
		this.tag = tag;
		this.items = items;
	}

	public T getTag() {
		return tag;
	}

	public ad getItems() {
		return items;
	}

	/**
	 * @return Returns the elements array, or null when there are no items.
	 */
	public WrapperSequence[] getElements() {
		WrapperSequence[] array = null;
		if(items != null && items.a_4() > 0) {
			array = new WrapperSequence[items.a_4()];
			for (int i = 0; i < array.length; i++) {
				array[i] = (WrapperSequence)items.a(i);
			}
		}
		return array;
	}

	@Override
	public ai a_3() {
		return TAG;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		builder.a(ostream);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		builder.a(tag, ostream);

	}


	/** The DER tag for <code>TaggedSequence</code>. */
	private static final ai TAG = ad.d;

	static ai getSequenceTag() {
		return TAG;
	}
	
	private static final TaggedSequenceDecoder DECODER = new TaggedSequenceDecoder();
	public static TaggedSequenceDecoder getDecoder() {
		return DECODER;
	}

}
