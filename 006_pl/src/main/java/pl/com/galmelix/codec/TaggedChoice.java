/*
 * Represents a time value that is either a UTCTime (FIRST_TAG, 0) or a GeneralizedTime
 * (SECOND_TAG, 1), as produced by TaggedChoiceDecoder. At most one of the two fields is set.
 * getChoice, getDate and encode return or write the UTCTime when it is set and markers are
 * non-null, and otherwise use the GeneralizedTime.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class TaggedChoice implements org.mozilla.jss.asn1.ASN1Value {

	/**
	 * Holds the selector passed in, 0 or 1, which is distinct from the ASN.1 tag that getTag
	 * returns.
	 */
	private int tag;

	public final static int FIRST_TAG = 0, SECOND_TAG = 1;

	private org.mozilla.jss.asn1.UTCTime first;
	private org.mozilla.jss.asn1.GeneralizedTime second;

	public TaggedChoice(int tag, org.mozilla.jss.asn1.ASN1Value choice) {
		super();
		int[] markers = ChoiceTemplate2.getKeys();
		first = null;
		second = null;
		this.tag = tag;
		// The casts throw ClassCastException if the value does not match the selector. With null
		// markers and selector 0, or with any other selector, both fields stay null.
		if ((markers != null) && (tag == FIRST_TAG)) {
			this.first = (org.mozilla.jss.asn1.UTCTime) choice;
		}
		if (tag == SECOND_TAG) {
			this.second = (org.mozilla.jss.asn1.GeneralizedTime) choice;
		}
	}

	/**
	 * Returns the int selector, not a JSS Tag.
	 */
	public int getDefaultTag() {
		return tag;
	}

	public org.mozilla.jss.asn1.ASN1Value getChoice() {
		int[] markers = ChoiceTemplate2.getKeys();
		if ((markers != null) && (first != null)) {
			return first;
		}
		return second;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		getChoice().encode(stream);
	}

	/**
	 * The given tag is ignored, because an untagged CHOICE is written with its chosen
	 * alternative's own universal tag.
	 */
	@Override
	public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream stream)
			throws IOException {
		encode(stream);
	}

	public static TaggedChoiceDecoder getHelper() {
		return helper;
	}

	public Date getDate() {
		int[] markers = ChoiceTemplate2.getKeys();
		if ((markers != null) && (first != null)) {
			return first.toDate();
		}
		return second.toDate();
	}

	private final static TaggedChoiceDecoder helper = new TaggedChoiceDecoder();

	/**
	 * Looks only at first, without a marker check, so the result is the GeneralizedTime tag even
	 * when both fields are null.
	 */
	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		if (first != null) {
			return org.mozilla.jss.asn1.UTCTime.TAG;
		} else {
			return org.mozilla.jss.asn1.GeneralizedTime.TAG;
		}
	}
	
}
