package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

public class ChoiceSequence implements j {
	
	private ad builder;
	private ValueChoice choice;
	private ad items;
	

	/**
	 * Creates a <code>SEQUENCE</code> that contains specified items.
	 */
	public ChoiceSequence(ValueChoice choice, ad items) {
		builder = new ad();
		builder.a(choice);
		builder.a(items);
		this.choice = choice;
		this.items = items;
	}

	public ad getItems() {
		return items;
	}

	public void setItems(ad items) {
		this.items = items;
	}

	/**
	 * @return Returns the choice.
	 */
	public ValueChoice getChoice() {
		return choice;
	}

	/**
	 * @param choice The choice to set.
	 */
	public void setChoice(ValueChoice choice) {
		this.choice = choice;
	}

	/**
	 * @return items copied into an array
	 */
	public ay[] getElementArray() {
		ay[] array = new ay[items.a_4()];
		for (int i = 0; i < array.length; i++) {
			array[i] = (ay)items.a(i);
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


	/** The DER tag for <code>ChoiceSequence</code>. */
	private static final ai TAG = ad.d;

	static ai getSequenceTag() {
		return TAG;
	}
	
	private static final ChoiceSequenceDecoder DECODER = new ChoiceSequenceDecoder();
	public static ChoiceSequenceDecoder getDecoder() {
		return DECODER;
	}

}
