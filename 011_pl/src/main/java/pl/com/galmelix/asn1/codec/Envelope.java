/*
 * Builds an ASN.1 SEQUENCE from a ChoiceSequence, a ValueChoice, both, or neither, depending on
 * which constructor is used. Each constructor adds only the elements it receives, list before
 * choice, so absent parts are left out of the encoding rather than written as placeholders, and
 * their getters return null. Both encode methods delegate to the internal SEQUENCE, and getDecoder
 * hands out one shared EnvelopeDecoder instance.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * SEQUENCE holding an optional <code>ChoiceSequence</code> followed by an
 * optional <code>ValueChoice</code>.
 */
public class Envelope implements ASN1Value {
	
	private SEQUENCE builder;
	private ChoiceSequence choiceList;
	private ValueChoice choice;

	/**
	 * Constructs empty Envelope
	 */
	public Envelope() {
		super();
		// With no elements added, encoding writes an empty SEQUENCE.
		builder = new SEQUENCE();
	}

	/**
	 * Constructs Envelope with both elements
	 */
	public Envelope(ChoiceSequence choiceList, ValueChoice choice) {
		super();
		builder = new SEQUENCE();
		// The list goes in before the choice, and this order is what the encoding carries.
		builder.addElement(choiceList);
		builder.addElement(choice);
		this.choiceList = choiceList;
		this.choice = choice;
	}

	/**
	 * Constructs Envelope with only the choice list
	 */
	public Envelope(ChoiceSequence choiceList) {
		super();
		builder = new SEQUENCE();
		builder.addElement(choiceList);
		this.choiceList = choiceList;
	}

	/**
	 * Constructs Envelope with only the choice value
	 */
	public Envelope(ValueChoice choice) {
		super();
		builder = new SEQUENCE();
		builder.addElement(choice);
		this.choice = choice;
	}

	@Override
	public Tag getTag() {
		return SEQUENCE_TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		builder.encode(ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// Writes the same contents under the caller's tag instead of the SEQUENCE tag.
		builder.encode(tag, ostream);
	}

	/**
	 * SEQUENCE tag
	 */
	private static final Tag SEQUENCE_TAG = SEQUENCE.TAG;

	private static final EnvelopeDecoder DECODER = new EnvelopeDecoder();

	public static EnvelopeDecoder getDecoder() {
		return DECODER;
	}

	public ValueChoice getChoice() {
		return choice;
	}

	public ChoiceSequence getChoiceList() {
		return choiceList;
	}

	static Tag getSequenceTag() {
		return SEQUENCE_TAG;
	}
}
