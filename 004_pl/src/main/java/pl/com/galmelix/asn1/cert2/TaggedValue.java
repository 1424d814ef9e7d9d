/*
 * Wraps a Bundle as an ASN.1 value carried under tag 0: the constructor builds a CHOICE around the
 * payload, and getTag and both encode methods go through that CHOICE. A class-wide string array is
 * set to a five-slot array when the class loads. It is shared through getStringTable with
 * TaggedValueDecoder and TypePair, whose code checks it for null. The text labels for toString are
 * built once at class load by unpack, which hands each part to decode.
 */
package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;

public class TaggedValue implements ASN1Value {
	private CHOICE explicit;
	private Bundle payload;

	/**
	 * Five text pieces used by toString, filled in order by the two unpack calls; the second call
	 * starts at the count returned by the first.
	 */
	private static final String[] labels;

	private static String[] stringTable;
	static {
		setStringTable(new String[5]);
		String[] table = new String[5];
		int count = unpack("", 7, 117, table, 0);
		unpack("", 7, 3, table, count);
		labels = table;
	}
	
	public TaggedValue(Bundle payload) {
		this.payload = payload;
        explicit = new CHOICE(new Tag((long)0), payload);
	}
	
	public Tag getTag() {
		return explicit.getTag();
	}
	
	public void encode(final OutputStream ostream) throws IOException {
		explicit.encode(ostream);
	}
	
	/**
	 * The given tag is ignored, so the value is always written with the tag held by the CHOICE.
	 */
	public void encode(final Tag tag, final OutputStream ostream) throws IOException {
		encode(ostream);
	}
	
	/**
	 * Output order is label 4, then label 0, the CHOICE and label 2 when both the shared array and
	 * the CHOICE are non-null, then label 3 and the payload if present, and label 1 last.
	 */
	public String toString() {
	    String[] stringTable = getStringTable();
	    
        StringBuilder sb = new StringBuilder();
        sb.append(labels[4]);
        if (stringTable != null) {
            if (explicit != null) {
                sb.append(labels[0]);
                sb.append(explicit);
                sb.append(labels[2]);
            }
        }
        if (payload != null) {
            sb.append(labels[3]);
            sb.append(payload);
        }
        sb.append(labels[1]);
        return sb.toString();
    }
	
	public Bundle getPayload() {
		return payload;
	}

	public static void setStringTable(String[] stringTable) {
		TaggedValue.stringTable = stringTable;
	}

	public static String[] getStringTable() {
		return stringTable;
	}

	// Splits a packed literal into length-prefixed parts and decodes each into out
	private static int unpack(final String packed, int length, final int seed, final String[] out, int count) {
		// The first part's length comes from the argument, and each later part's length is the
		// char just before it. For example, with length 7 the first part spans indexes 0 to 6, the
		// char at index 7 gives the next length, and that part starts at index 8. The return value
		// is the next free slot in out.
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
		// The mask repeats every seven positions and is combined with the seed. For example,
		// position 9 uses 9 % 7 = 2, so mask 116, and with seed 117 the char is XORed with 117 ^
		// 116 = 1.
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 7) {
				case 0:
					mask = 8;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 102;
					break;
				case 4:
					mask = 89;
					break;
				case 5:
					mask = 90;
					break;
				default:
					mask = 53;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
