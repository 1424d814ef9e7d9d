/*
 * Decodes a SEQUENCE of an OBJECT IDENTIFIER and an optional SEQUENCE OF NamedValue into a
 * TaggedSequence. It also owns the static initState that ChoiceValue, ItemSequence, PairedItem and
 * TaggedSequence read through getInitCode to choose between two code paths.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TaggedSequenceDecoder implements org.mozilla.jss.asn1.ASN1Template {

	private SEQUENCE.Template decoders = new SEQUENCE.Template();
	/**
	 * Shared by every caller of getInitCode; the static block below replaces the initial 0 with
	 * 41, so getInitCode returns 0 until setInitState(0) is called.
	 */
	private static int initState = 0;

	public static void setInitState(int i) {
		initState = i;
	}

	public static int getInitState() {
		return initState;
	}

	/**
	 * Maps state 0 to 57 and every other state to 0; for example, the post-initialization state 41
	 * yields 0.
	 */
	public static int getInitCode() {
		return getInitState() == 0 ? 57 : 0;
	}

	static {
		if (getInitState() == 0) {
			setInitState(41);
		}
	}

	public TaggedSequenceDecoder() {
		decoders.addElement(OBJECT_IDENTIFIER.getTemplate());
		SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template(NamedValue.getDecoder());
		decoders.addOptionalElement(decoder);
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return TaggedSequence.getDefaultTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
		return decode(TaggedSequence.getDefaultTag(), is);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE sequence = (SEQUENCE) decoders.decode(tag, is);
		// Index 1 is null when the optional list is absent, and the cast passes that null through
		// as the TaggedSequence body.
		return new TaggedSequence((OBJECT_IDENTIFIER) sequence.elementAt(0), (SEQUENCE) sequence.elementAt(1));
	}

}
