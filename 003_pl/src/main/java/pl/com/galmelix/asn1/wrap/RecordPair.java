/*
 * Holds a ChoiceWrapper and an optional PairSequence in a SEQUENCE built at construction, returns
 * the parts through getters and encodes the prebuilt SEQUENCE, tagged as a SEQUENCE unless told
 * otherwise.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.PairSequence;

public class RecordPair implements ASN1Value {
	public RecordPair(ChoiceWrapper choicewrapper, PairSequence attributes2) {
		container = new SEQUENCE();
		first = choicewrapper;
		container.addElement(choicewrapper);
		second = attributes2;
		// A null attributes2 is kept as a null getSecond result and omitted from the encoding,
		// leaving a one-element SEQUENCE.
		if (attributes2 == null) {
			return;
		} else {
			container.addElement(attributes2);
			return;
		}
	}

	public ChoiceWrapper getFirst() {
		return first;
	}

	public PairSequence getSecond() {
		return second;
	}

	public Tag getTag() {
		return defaultTag;
	}

	public void encode(OutputStream outputstream)
			throws IOException {
		encode(defaultTag, outputstream);
	}

	public void encode(Tag tag, OutputStream outputstream)
			throws IOException {
		container.encode(tag, outputstream);
	}

	/**
	 * The shared factory is of type ContentBlock, created once at class load.
	 */
	public static ContentBlock getFactory() {
		return factory;
	}

	private ChoiceWrapper first;
	private PairSequence second;
	private SEQUENCE container;
	private static ContentBlock factory = new ContentBlock();
	static Tag defaultTag;

	static {
		defaultTag = SEQUENCE.TAG;
	}
}
