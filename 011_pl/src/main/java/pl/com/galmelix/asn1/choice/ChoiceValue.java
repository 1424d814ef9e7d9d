/*
 * Holds exactly one of four ASN.1 string types, records which one in kind, and keeps it both in a
 * typed field and in the generic value. The typed constructors set both directly; the generic
 * constructor goes through setValue, which tests the runtime type. getTag, encode and toString all
 * delegate to value. The shared ChoiceDecoder is exposed through getDecoder.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.TeletexString;

public class ChoiceValue implements org.mozilla.jss.asn1.ASN1Value {

	public static final int CHOICE_FIRST = 0;
	public static final int CHOICE_SECOND = 1;
	public static final int CHOICE_THIRD = 2;
	public static final int CHOICE_FOURTH = 3;

	/**
	 * Remains -1 only when no alternative was assigned; setValue either assigns a kind or throws.
	 */
	private int kind = -1;
	private IA5String firstAlt;
	private TeletexString secondAlt;
	private BMPString thirdAlt;
	private UTF8String fourthAlt;

	/**
	 * Package-private; holds the same object as the typed field selected by kind.
	 */
	org.mozilla.jss.asn1.ASN1Value value = null;

	private static final String message = decode("");

	private static final ChoiceDecoder decoder = new ChoiceDecoder();

	// Reverses the XOR transform applied to the embedded string literal.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 23;
					break;
				case 4:
					key = 36;
					break;
				case 5:
					key = 72;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char) (chars[i] ^ (66 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public BMPString getThirdAlt() {
		return thirdAlt;
	}

	public IA5String getFirstAlt() {
		return firstAlt;
	}

	public UTF8String getFourthAlt() {
		return fourthAlt;
	}

	public TeletexString getSecondAlt() {
		return secondAlt;
	}

	public ChoiceValue(org.mozilla.jss.asn1.ASN1Value entry) {
		setValue(entry);
	}

	public ChoiceValue(IA5String entry) {
		value = firstAlt = entry;
		kind = CHOICE_FIRST;
	}

	public ChoiceValue(TeletexString entry) {
		value = secondAlt = entry;
		kind = CHOICE_SECOND;
	}

	public ChoiceValue(BMPString entry) {
		value = thirdAlt = entry;
		kind = CHOICE_THIRD;
	}

	public ChoiceValue(UTF8String entry) {
		value = fourthAlt = entry;
		kind = CHOICE_FOURTH;
	}

	public org.mozilla.jss.asn1.ASN1Value getValue() {
		return value;
	}

	public int getKind() {
		return kind;
	}

	public void setValue(org.mozilla.jss.asn1.ASN1Value entry) {
		// Reads the shared flag from TaggedSequenceDecoder; once that class has initialized it is
		// 0 unless setInitState(0) is called.
		int myIndent = TaggedSequenceDecoder.getInitCode();
		value = entry;

		// The checks run in the order IA5String, TeletexString, UTF8String, BMPString, and the
		// first match sets its typed field and kind and returns. For example, a UTF8String fails
		// the first two tests and lands in fourthAlt with kind 3.
		if (myIndent == 0) {
			if (entry instanceof IA5String) {
				firstAlt = (IA5String) entry;
				kind = CHOICE_FIRST;
				return;
			}
		}
		if (myIndent == 0) {
			if (entry instanceof TeletexString) {
				secondAlt = (TeletexString) entry;
				kind = CHOICE_SECOND;
				return;
			}
		}
		if (myIndent == 0) {
			if (entry instanceof UTF8String) {
				fourthAlt = (UTF8String) entry;
				kind = CHOICE_FOURTH;
				return;
			}
		}
		boolean isThird = myIndent == 0 ? entry instanceof BMPString : entry instanceof IA5String;
		if (isThird) {
			thirdAlt = (BMPString) entry;
			kind = CHOICE_THIRD;
			if (myIndent == 0) {
				return;
			}
		}
		// Reached for any other ASN1Value type; by this point value already holds the rejected
		// entry, while kind and the typed fields are unchanged.
		throw new IllegalArgumentException(message);
	}

	@Override
	public String toString() {
		return value.toString();
	}

	@Override
	public Tag getTag() {
		return value.getTag();
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		value.encode(ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		value.encode(tag, ostream);
	}

	public static ChoiceDecoder getDecoder() {
		return decoder;
	}

}
