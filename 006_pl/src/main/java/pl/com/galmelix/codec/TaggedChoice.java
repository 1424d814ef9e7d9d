package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * CHOICE of two time values: FIRST_TAG selects the first type and SECOND_TAG selects the second.
 */
public class TaggedChoice implements org.mozilla.jss.asn1.j {

	private int tag;

	public final static int FIRST_TAG = 0, SECOND_TAG = 1;

	private org.mozilla.jss.asn1.ao first;
	private org.mozilla.jss.asn1.an second;

	public TaggedChoice(int tag, org.mozilla.jss.asn1.j choice) {
		super();
		int[] markers = ChoiceTemplate2.getKeys();
		first = null;
		second = null;
		this.tag = tag;
		// With no markers, FIRST_TAG stores nothing, so getChoice, getDate and the encoding use a
		// null second value and throw.
		if ((markers != null) && (tag == FIRST_TAG)) {
			this.first = (org.mozilla.jss.asn1.ao) choice;
		}
		if (tag == SECOND_TAG) {
			this.second = (org.mozilla.jss.asn1.an) choice;
		}
	}

	public int getTag() {
		return tag;
	}

	public org.mozilla.jss.asn1.j getChoice() {
		int[] markers = ChoiceTemplate2.getKeys();
		if ((markers != null) && (first != null)) {
			return first;
		}
		return second;
	}

	@Override
	public void a(OutputStream stream) throws IOException {
		getChoice().a(stream);
	}

	/**
	 * The tag argument is ignored because a CHOICE is written with the tag of its chosen
	 * alternative.
	 */
	@Override
	public void a(org.mozilla.jss.asn1.ai tag, OutputStream stream)
			throws IOException {
		a(stream);
	}

	public static TaggedChoiceDecoder getHelper() {
		return helper;
	}

	public Date getDate() {
		int[] markers = ChoiceTemplate2.getKeys();
		if ((markers != null) && (first != null)) {
			return first.a_4();
		}
		return second.a_4();
	}

	private final static TaggedChoiceDecoder helper = new TaggedChoiceDecoder();

	/**
	 * The tag follows whichever alternative holds a value; if neither does, the second type's tag
	 * is returned.
	 */
	@Override
	public org.mozilla.jss.asn1.ai a_3() {
		if (first != null) {
			return org.mozilla.jss.asn1.ao.c;
		} else {
			return org.mozilla.jss.asn1.an.c;
		}
	}
	
}
