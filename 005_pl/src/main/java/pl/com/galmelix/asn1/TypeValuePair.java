/*
 * Pairs an object identifier with an octet string as a two-element ASN.1 SEQUENCE. The static
 * initializer rebuilds two strings and turns them into the shared PRIMARY_TYPE and SECONDARY_TYPE
 * identifiers. It then sets the tag and the NamedValueDecoder that getCodec returns.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import pl.com.galmelix.asn1.certificate.NamedValueDecoder;

public class TypeValuePair implements org.mozilla.jss.asn1.ASN1Value {

	public static final OBJECT_IDENTIFIER PRIMARY_TYPE;
	public static final OBJECT_IDENTIFIER SECONDARY_TYPE;

	private OBJECT_IDENTIFIER type = null;
	private OCTET_STRING value = null;

	private SEQUENCE encoder = new SEQUENCE();

	private static final Tag tag;
	private static final NamedValueDecoder codec;

	static {

		// Two slots, one for each OBJECT_IDENTIFIER built below: s[1] feeds PRIMARY_TYPE and s[0]
		// feeds SECONDARY_TYPE.
		String[] s = new String[2];
		int i = 0;

		String data = "";
		int length = "".length();
		int segment = 20;
		int key = 102;
		int pos = -1;

		// Each pass XORs a segment of data char by char with key ^ mask, where the mask depends on
		// position modulo 7, and interns the result. Only one data string is read here, and the
		// loop ends as soon as no chars remain after a segment.
		while (true) {

			pos++;
			char[] chars = data.substring(pos, pos + segment).toCharArray();
			int index = 0;

			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 109;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 104;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 50;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			s[i++] = new String(chars).intern();

			// The next segment's length is read from the char right after the current segment;
			// pos++ at the start of the next pass steps over that char.
			if ((pos += segment) < length) {
				segment = data.charAt(pos);
				continue;
			}

			break;
		}

		// Each decoded string is passed as the identifier text to the OBJECT_IDENTIFIER
		// constructor.
		PRIMARY_TYPE = new OBJECT_IDENTIFIER(s[1]);
		SECONDARY_TYPE = new OBJECT_IDENTIFIER(s[0]);
		tag = SEQUENCE.TAG;
		codec = new NamedValueDecoder();
	}

	public OBJECT_IDENTIFIER getType() {
		return this.type;
	}

	public OCTET_STRING getValue() {
		return this.value;
	}

	/**
	 * Both elements are required and are added type first, so the encoding is always type followed
	 * by value.
	 */
	public TypeValuePair(OBJECT_IDENTIFIER type, OCTET_STRING value) {
		encoder.addElement(this.type = type);
		encoder.addElement(this.value = value);
	}

	@Override
	public Tag getTag() {
		return TypeValuePair.tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TypeValuePair.tag, ostream);

	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		encoder.encode(tag, ostream);
	}

	public static NamedValueDecoder getCodec() {
		return TypeValuePair.codec;
	}

	static Tag getDefaultTag() {
		return TypeValuePair.tag;
	}

}
