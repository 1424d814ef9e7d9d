/*
 * Holds a Message and a GeneralizedTime as a two-element SEQUENCE, with a typed getter for each
 * part and encoding delegated to that SEQUENCE.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.asn1.message.Message;

public class PairSequence implements ASN1Value {

	private SEQUENCE value;
	private Message first;
	private GeneralizedTime second;
	static Tag tag = SEQUENCE.TAG;
	private static PairSequenceTemplate template = new PairSequenceTemplate();

	public Message getFirst() {
		return first;
	}

	public GeneralizedTime getSecond() {
		return second;
	}

	public PairSequence(Message first, GeneralizedTime second) {
		this.first = first;
		this.second = second;
		value = new SEQUENCE();
		// The order here fixes the encoding, Message first and time second, which matches
		// PairSequenceTemplate; neither part is checked for null.
		value.addElement(first);
		value.addElement(second);
	}

	public Tag getTag() {
		return tag;
	}

	public void encode(OutputStream stream) throws IOException {
		encode(tag, stream);
	}

	/**
	 * The passed tag takes the place of the SEQUENCE tag on the written value.
	 */
	public void encode(Tag tag, OutputStream stream) throws IOException {
		value.encode(tag, stream);
	}

	public static PairSequenceTemplate getTemplate() {
		return template;
	}

}
