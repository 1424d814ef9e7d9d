package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.y;

public class ChoiceValue implements org.mozilla.jss.asn1.j {

	public static final int CHOICE_FIRST = 0;
	public static final int CHOICE_SECOND = 1;
	public static final int CHOICE_THIRD = 2;
	public static final int CHOICE_FOURTH = 3;

	private int kind = -1;
	private w firstAlt;
	private y secondAlt;
	private v thirdAlt;
	private A fourthAlt;

	org.mozilla.jss.asn1.j value = null;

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

	public v getThirdAlt() {
		return thirdAlt;
	}

	public w getFirstAlt() {
		return firstAlt;
	}

	public A getFourthAlt() {
		return fourthAlt;
	}

	public y getSecondAlt() {
		return secondAlt;
	}

	public ChoiceValue(org.mozilla.jss.asn1.j entry) {
		setValue(entry);
	}

	public ChoiceValue(w entry) {
		value = firstAlt = entry;
		kind = CHOICE_FIRST;
	}

	public ChoiceValue(y entry) {
		value = secondAlt = entry;
		kind = CHOICE_SECOND;
	}

	public ChoiceValue(v entry) {
		value = thirdAlt = entry;
		kind = CHOICE_THIRD;
	}

	public ChoiceValue(A entry) {
		value = fourthAlt = entry;
		kind = CHOICE_FOURTH;
	}

	public org.mozilla.jss.asn1.j getValue() {
		return value;
	}

	public int getKind() {
		return kind;
	}

	public void setValue(org.mozilla.jss.asn1.j entry) {
		int myIndent = TaggedSequenceDecoder.getInitCode();
		value = entry;

		if (myIndent == 0) {
			if (entry instanceof w) {
				firstAlt = (w) entry;
				kind = CHOICE_FIRST;
				return;
			}
		}
		if (myIndent == 0) {
			if (entry instanceof y) {
				secondAlt = (y) entry;
				kind = CHOICE_SECOND;
				return;
			}
		}
		if (myIndent == 0) {
			if (entry instanceof A) {
				fourthAlt = (A) entry;
				kind = CHOICE_FOURTH;
				return;
			}
		}
		boolean isThird = myIndent == 0 ? entry instanceof v : entry instanceof w;
		if (isThird) {
			thirdAlt = (v) entry;
			kind = CHOICE_THIRD;
			if (myIndent == 0) {
				return;
			}
		}
		throw new IllegalArgumentException(message);
	}

	@Override
	public String toString() {
		return value.toString();
	}

	@Override
	public ai a_3() {
		return value.a_3();
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		value.a(ostream);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		value.a(tag, ostream);
	}

	public static ChoiceDecoder getDecoder() {
		return decoder;
	}

}
