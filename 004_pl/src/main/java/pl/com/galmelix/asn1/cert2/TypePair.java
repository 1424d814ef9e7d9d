/*
 * Holds a pair of GeneralizedTime values, first then second, encoded as a universal SEQUENCE that
 * the constructor builds in that order. The two fields keep the same objects for the getters.
 * toString consults the string array shared through TaggedValue. One Name2 instance is exposed
 * through getDecoder.
 */
package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Value;

public class TypePair implements ASN1Value {
	private SEQUENCE content = new SEQUENCE();
	private GeneralizedTime first;
	public GeneralizedTime getFirst() {
		{
			return first;
		}
	}

	public GeneralizedTime getSecond() {
		{
			return second;
		}
	}

	private GeneralizedTime second;

	public static final Tag TAG = SEQUENCE.TAG;
	/**
	 * Created once at class load and shared by every caller of getDecoder.
	 */
	private static final Name2 DECODER = new Name2();

	private static final String[] labels;

	static {
		String[] table = new String[5];
		int count = unpack("", 14, 50, table, 0);
		unpack("", 2, 8, table, count);
		labels = table;
	}


	/**
	 * Elements are added first, then second, which sets their order in the encoding.
	 */
	public TypePair(final GeneralizedTime first, final GeneralizedTime second) {
		content = new SEQUENCE();
		this.second = second;
		this.first = first;
		content.addElement(first);
		content.addElement(second);
	}

	public void encode(final OutputStream ostream) throws IOException {
		content.encode(ostream);
	}

	/**
	 * Writes the same sequence under the caller's tag in place of SEQUENCE.TAG.
	 */
	public void encode(final Tag tag, final OutputStream ostream) throws IOException {
		content.encode(tag, ostream);
	}

	public Tag getTag() {
		return TypePair.TAG;
	}

	public static Name2 getDecoder() {
		return DECODER;
	}

	/**
	 * When the shared array is non-null, first is printed between labels 0 and 3 if it is present,
	 * and second is printed after label 4 if it is present. When the array is null, element stays
	 * as first, so whether the second-value block is printed depends on first being non-null.
	 */
	public String toString() {
	    String[] stringTable = TaggedValue.getStringTable();
	    
        StringBuilder sb = new StringBuilder();
        sb.append(labels[2]);;
        GeneralizedTime element = first;
        if (stringTable != null) {
            if (element != null) {
                sb.append(labels[0]);
                sb.append(first);
                sb.append(labels[3]);
            }
            element = second;
        }
        if (element != null) {
            sb.append(labels[4]);
            sb.append(second);
        }
        sb.append(labels[1]);
        return sb.toString();
    }

	// Splits a packed literal into length-prefixed parts and decodes each into out
	private static int unpack(final String packed, int length, final int seed, final String[] out, int count) {
		// Splits the same way as in TaggedValue: the first length comes from the argument and each
		// later one from the char before its part. The result is the next free index in out.
		int start = 0;
		while (true) {
			out[count++] = decode(packed.substring(start, start + length), seed);
			start += length;
			if (start >= packed.length()) {
				return count;
			}
			length = packed.charAt(start);
			start++;
		}
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(final String part, final int seed) {
		char[] chars = part.toCharArray();
		// The mask repeats every seven positions. For example, position 3 uses mask 51, and with
		// seed 50 the char is XORed with 50 ^ 51 = 1.
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 7) {
				case 0:
					mask = 4;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 20;
					break;
				case 3:
					mask = 51;
					break;
				case 4:
					mask = 26;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 75;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}
}
