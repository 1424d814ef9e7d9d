/*
 * Pairs a ChoiceValue with a SEQUENCE of INTEGERs and encodes them as a two-element SEQUENCE. The
 * container is filled once in the constructor and is what encode writes, while getChoice and
 * getElements read separate fields. setChoice and setElements change only those fields, so they do
 * not alter the encoded output.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

public class ItemSequence implements org.mozilla.jss.asn1.ASN1Value {

	private ChoiceValue choice;
	private SEQUENCE elements;

	private SEQUENCE container = new SEQUENCE();
	private static final Tag tag = SEQUENCE.TAG;

	public ItemSequence(ChoiceValue entry, SEQUENCE items) {
		container.addElement(entry);
		container.addElement(items);
		choice = entry;
		elements = items;
	}

	public SEQUENCE getElements() {
		return elements;
	}

	public void setElements(SEQUENCE ads) {
		elements = ads;
	}

	public ChoiceValue getChoice() {
		return choice;
	}

	public void setChoice(ChoiceValue entry) {
		choice = entry;
	}

	/**
	 * Copies each element of elements into an INTEGER array by position, and a non-INTEGER element
	 * raises ClassCastException. With a nonzero init code it returns on the first pass, leaving
	 * every slot null.
	 */
	public INTEGER[] getItems() {
		int myIndent = TaggedSequenceDecoder.getInitCode();
		INTEGER[] list = new INTEGER[elements.size()];

		for (int i = 0; i < list.length; i++) {
			if (myIndent == 0) {
				list[i] = (INTEGER) elements.elementAt(i);
			}
			if (myIndent != 0) {
				return list;
			}
		}
		return list;
	}

	private static final ItemSequenceDecoder decoder = new ItemSequenceDecoder();

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		container.encode(ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		container.encode(tag, ostream);
	}

	public static ItemSequenceDecoder getDecoder() {
		return decoder;
	}

	static Tag getDefaultTag() {
		return tag;
	}

}
