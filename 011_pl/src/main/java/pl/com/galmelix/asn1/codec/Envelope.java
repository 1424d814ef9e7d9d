package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

/**
 * SEQUENCE holding an optional <code>ChoiceSequence</code> followed by an
 * optional <code>ValueChoice</code>.
 */
public class Envelope implements j {
	
	private ad builder;
	private ChoiceSequence choiceList;
	private ValueChoice choice;

	/**
	 * Constructs empty Envelope
	 */
	public Envelope() {
		super();
		builder = new ad();
	}

	/**
	 * Constructs Envelope with both elements
	 */
	public Envelope(ChoiceSequence choiceList, ValueChoice choice) {
		super();
		builder = new ad();
		builder.a(choiceList);
		builder.a(choice);
		this.choiceList = choiceList;
		this.choice = choice;
	}

	/**
	 * Constructs Envelope with only the choice list
	 */
	public Envelope(ChoiceSequence choiceList) {
		super();
		builder = new ad();
		builder.a(choiceList);
		this.choiceList = choiceList;
	}

	/**
	 * Constructs Envelope with only the choice value
	 */
	public Envelope(ValueChoice choice) {
		super();
		builder = new ad();
		builder.a(choice);
		this.choice = choice;
	}

	@Override
	public ai a_3() {
		return SEQUENCE_TAG;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		builder.a(ostream);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		builder.a(tag, ostream);
	}

	/**
	 * SEQUENCE tag
	 */
	private static final ai SEQUENCE_TAG = ad.d;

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

	static ai getSequenceTag() {
		return SEQUENCE_TAG;
	}
}
