/*
 * Holds an algorithm identifier, two octet strings and an integer as a four-element ASN.1
 * SEQUENCE, encoded in that order. The static initializer rebuilds four label strings. toString
 * places these labels between the dotted algorithm OID, the hex dumps of the two octet strings and
 * the integer. The shared EntryBuilder returned by getCodec is the matching template for decoding.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.asn1.certificate.EntryBuilder;

public class KeyedPair implements org.mozilla.jss.asn1.ASN1Value {

	private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier key = null;
	private OCTET_STRING first = null;
	private OCTET_STRING second = null;
	private INTEGER extra = null;

	private SEQUENCE encoder = new SEQUENCE();

	private static final Tag tag;
	private static final EntryBuilder codec;
	private static final String[] strings;

	static {

		// Four slots; toString uses them as separators in the order 2, 1, 3, 0.
		String[] s = new String[4];
		int i = 0;

		String data = "";
		int length = "".length();
		int segment = 13;
		int key = 44;
		boolean last = false;
		int pos = -1;

		// Each pass XORs one segment of data char by char with key ^ mask, the mask chosen by
		// position modulo 7, and interns the result into s. The char after each segment gives the
		// next segment's length. When the first data is used up, the loop switches once to a
		// second data with key 12 and segment length 11, then stops.
		while (true) {

			pos++;
			char[] chars = data.substring(pos, pos + segment).toCharArray();
			int index = 0;

			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 88;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 10;
					break;
				case 4:
					mask = 104;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 4;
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
			segment = 11;
			pos = -1;
			key = 12;
			last = true;
		}

		strings = s;
		tag = SEQUENCE.TAG;
		codec = new EntryBuilder();
	}

	public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getKey() {
		return this.key;
	}

	public OCTET_STRING getFirst() {
		return this.first;
	}

	public OCTET_STRING getSecond() {
		return this.second;
	}

	public INTEGER getExtra() {
		return this.extra;
	}

	/**
	 * Elements are added in the order of the constructor arguments, which fixes the encoding
	 * order. None of them is optional, so each argument is added as given.
	 */
	public KeyedPair(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier key, OCTET_STRING first, OCTET_STRING second, INTEGER extra) {
		encoder.addElement(this.key = key);
		encoder.addElement(this.first = first);
		encoder.addElement(this.second = second);
		encoder.addElement(this.extra = extra);
	}

	@Override
	public String toString() {

		try {

			// Builds the text as: label, dotted OID, label, hex of first, label, hex of second,
			// label, then the integer's text.
			return new StringBuilder().append(strings[2])
					.append(getKey().getOID().toDottedString()).append(strings[1])
					.append(ByteArrayUtil.toHexString(first.toByteArray()))
					.append(strings[3])
					.append(ByteArrayUtil.toHexString(second.toByteArray()))
					.append(strings[0]).append(extra.toString()).toString();

		} catch (Exception e) {

			// Any failure while building the text, such as a null field, is printed here and
			// produces an empty string instead of an exception.
			e.printStackTrace();

		}

		return "";

	}

	@Override
	public Tag getTag() {
		return KeyedPair.tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(KeyedPair.tag, ostream);

	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		encoder.encode(tag, ostream);
	}

	public static EntryBuilder getCodec() {
		return KeyedPair.codec;
	}

	static Tag getDefaultTag() {
		return KeyedPair.tag;
	}

}
