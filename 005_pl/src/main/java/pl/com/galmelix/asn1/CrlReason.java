/*
 * Stands for a CRL revocation reason as an ASN.1 ENUMERATED, with shared constants for the codes
 * 0, 1, 2, 3, 5 and 6. The static initializer first rebuilds a table of seven strings that only
 * toString uses. It then creates the constants, the tag and the shared ReasonDecoder. Encoding
 * writes the wrapped ENUMERATED under the universal ENUMERATED tag or under a tag the caller
 * gives.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;
import pl.com.galmelix.asn1.certificate.ReasonDecoder;

public class CrlReason implements org.mozilla.jss.asn1.ASN1Value {

	public static final CrlReason UNSPECIFIED;
	public static final CrlReason KEY_COMPROMISE;
	public static final CrlReason CA_COMPROMISE;
	public static final CrlReason AFFILIATION_CHANGED;
	public static final CrlReason CESSATION_OF_OPERATION;
	public static final CrlReason CERTIFICATE_HOLD;

	private ENUMERATED value = null;

	private static final Tag tag;
	private static final ReasonDecoder codec;
	private static final String[] strings;

	static {

		// Seven slots, filled in order by the loop below; toString indexes into them by fixed
		// position.
		String[] s = new String[7];
		int i = 0;

		String data = "";
		int length = "".length();
		int segment = 12;
		int key = 121;
		boolean last = false;
		int pos = -1;

		// Each pass takes the next segment of data and XORs every char with key ^ mask, where the
		// mask depends on the char's position modulo 7. The result is interned into s. While data
		// has chars left, the char at the current position gives the next segment's length. Once
		// data is used up, the loop switches once to a second data, key and segment length, and it
		// stops when that one is used up too.
		while (true) {

			// Steps past the length char read at the end of the previous pass; on the first pass
			// this moves pos from -1 to 0.
			pos++;
			char[] chars = data.substring(pos, pos + segment).toCharArray();
			int index = 0;

			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 85;
					break;
				case 3:
					mask = 55;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 122;
					break;
				default:
					mask = 55;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			s[i++] = new String(chars).intern();

			if ((pos += segment) < length) {
				segment = data.charAt(pos);
				continue;
			}

			if (last) {
				break;
			}

			data = "";
			length = "".length();
			segment = 10;
			pos = -1;
			key = 39;
			last = true;
		}

		strings = s;

		// Code 4 has no constant here, so toString sends it to strings[6], the same as any other
		// unlisted code.
		UNSPECIFIED = new CrlReason(0L);
		KEY_COMPROMISE = new CrlReason(1L);
		CA_COMPROMISE = new CrlReason(2L);
		AFFILIATION_CHANGED = new CrlReason(3L);
		CESSATION_OF_OPERATION = new CrlReason(5L);
		CERTIFICATE_HOLD = new CrlReason(6L);
		tag = ENUMERATED.TAG;
		codec = new ReasonDecoder();
	}

	public long getValue() {
		return this.value.getValue();
	}

	@Override
	public String toString() {

		// The table order is not the code order. Code 0 maps to strings[5], 1 to [1], 2 to [2], 3
		// to [4], 5 to [3] and 6 to [0]. Any other code, for example 4 or 7, gives strings[6].
		long value = this.value.getValue();

		if (value == UNSPECIFIED.getValue()) {
			return strings[5];
		}

		if (value == KEY_COMPROMISE.getValue()) {
			return strings[1];
		}

		if (value == CA_COMPROMISE.getValue()) {
			return strings[2];
		}

		if (value == AFFILIATION_CHANGED.getValue()) {
			return strings[4];
		}

		if (value == CESSATION_OF_OPERATION.getValue()) {
			return strings[3];
		}

		if (value == CERTIFICATE_HOLD.getValue()) {
			return strings[0];
		} else {
			return strings[6];
		}

	}

	/**
	 * Accepts any long, including codes that have no named constant.
	 */
	public CrlReason(long value) {
		this.value = new ENUMERATED(value);
	}

	@Override
	public Tag getTag() {
		return CrlReason.tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(CrlReason.tag, ostream);

	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		value.encode(tag, ostream);
	}

	public static ReasonDecoder getCodec() {
		return CrlReason.codec;
	}

	static Tag getDefaultTag() {
		return CrlReason.tag;
	}

}
