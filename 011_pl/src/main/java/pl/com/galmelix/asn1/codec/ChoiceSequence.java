/*
 * Wraps a ValueChoice and a SEQUENCE of INTEGER values as a single ASN.1 SEQUENCE value. The
 * constructor adds both to an internal SEQUENCE in that order, and both encode methods write that
 * SEQUENCE. getTag and getSequenceTag report the universal SEQUENCE tag, which
 * ChoiceSequenceDecoder matches when reading the same layout back.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class ChoiceSequence implements ASN1Value {
	
	/**
	 * Holds choice then items in encoding order, filled once by the constructor and written by
	 * both encode methods.
	 */
	private SEQUENCE builder;
	private ValueChoice choice;
	private SEQUENCE items;
	

	/**
	 * Creates a <code>SEQUENCE</code> that contains specified items.
	 */
	public ChoiceSequence(ValueChoice choice, SEQUENCE items) {
		builder = new SEQUENCE();
		builder.addElement(choice);
		builder.addElement(items);
		this.choice = choice;
		this.items = items;
	}

	public SEQUENCE getItems() {
		return items;
	}

	public void setItems(SEQUENCE items) {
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
	public INTEGER[] getElementArray() {
		// Casts each element to INTEGER, so items must be non-null and any element of another type
		// throws ClassCastException.
		INTEGER[] array = new INTEGER[items.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = (INTEGER)items.elementAt(i);
		}
		return array;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		builder.encode(ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// Writes the same two elements under the caller's tag instead of the SEQUENCE tag, as
		// implicit tagging needs.
		builder.encode(tag, ostream);

	}


	/** The DER tag for <code>ChoiceSequence</code>. */
	private static final Tag TAG = SEQUENCE.TAG;

	static Tag getSequenceTag() {
		return TAG;
	}
	
	private static final ChoiceSequenceDecoder DECODER = new ChoiceSequenceDecoder();
	public static ChoiceSequenceDecoder getDecoder() {
		return DECODER;
	}

}
