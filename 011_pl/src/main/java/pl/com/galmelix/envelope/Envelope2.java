/*
 * Wraps up to three parts, a header record, a payload sequence and extra data, in one ASN.1
 * SEQUENCE under context tags [0], [1] and [2], and keeps the parts for the getters. The SEQUENCE
 * is built once in the constructor, and both encode methods hand it the writing, so the encoded
 * form is fixed at construction. Tagged.getFlags() is read in the constructor and in toString and
 * decides which parts are added or printed. toString joins the parts with entries from a static
 * string table filled when the class loads.
 */
package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * Envelope2:
 *	[0]	header record
 *	[1]	payload
 *	[2]	extra data
 */
public class Envelope2 implements ASN1Value {
	public final static Tag TAG = SEQUENCE.TAG;

	/**
	 * Encoded form, filled only by the constructor; the class has no setters, so it cannot drift
	 * from the getters after construction.
	 */
	private SEQUENCE body;

	private HeaderRecord info;
	private SEQUENCE payload;
	private ExtraData extra;

	public Envelope2(HeaderRecord info, SEQUENCE payload, ExtraData extra) {
		int flags[];
		flags = Tagged.getFlags();
		// Parts are added in tag order [0], [1], [2], the same order EnvelopeDecoder2's template
		// expects.
		body = new SEQUENCE();

		// When flags are null, the header is added and stored only if non-null; when flags are
		// non-null it is added without being stored, so getInfo then returns null.
		if (flags != null) {
			body.addElement(new Tag(0L), info);
		} else if (info != null) {
			body.addElement(new Tag(0L), (this.info = info));
		}

		if (flags != null) {
			payload.addElement(new Tag(1L), payload);
		} else if (payload != null) {
			body.addElement(new Tag(1L), (this.payload = payload));
		}

		// Extra data is added under [2] whenever it is non-null, whatever the flags, so an absent
		// part simply leaves the tag out of the encoding.
		if (extra != null) {
			body.addElement(new Tag(2L), (this.extra = extra));
		}

	}

	@Override
	public void encode(OutputStream out) throws IOException {
		// Writes the body under SEQUENCE's universal tag, which matches TAG.
		body.encode(out);
	}

	@Override
	public void encode(Tag tag, OutputStream out) throws IOException {
		// Writes the same contents under a caller-chosen tag, for example when the envelope is
		// embedded under an implicit tag.
		body.encode(tag, out);
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	public HeaderRecord getInfo() {
		return info;
	}

	public SEQUENCE getPayload() {
		return payload;
	}

	public ExtraData getExtra() {
		return extra;
	}

	@Override
	public String toString() {
		int flags[];
		flags = Tagged.getFlags();
		StringBuilder builder = new StringBuilder();

		// The header and payload are printed only when flags are null and the part is present;
		// extra is printed whenever it is present.
		builder.append(strings[3]);

		if (flags == null && info != null) {
			builder.append(strings[1]).append(info).append(strings[6]);
		}

		if (flags == null && payload != null) {
			builder.append(strings[5]).append(payload).append(strings[0]);
		}

		if (extra != null) {
			builder.append(strings[4]).append(extra);
		}

		return builder.append(strings[2]).toString();
	}

	/**
	 * Seven entries, indices 0 to 6, all read by toString; filled once by the static block below.
	 */
	private final static String[] strings;
	static {
  	String[] __table = new String[7];
  	int __idx = 0;
  	String __source = "";
  	int __size = 2;
  	int __mask = 63;
  	int __pos = -1;
  	boolean __last = false;
  	while (true) {
  		__pos++;
  		char[] __str = __source.substring(__pos, __pos + __size).toCharArray();
  		int __j = 0;
  		// each character is XORed with the mask and a 7-entry rolling key
  		do {
  			__str[__j] = (char)(__str[__j] ^ (__mask ^ (__j % 7 == 0? 68: __j % 7 == 1? 65: __j % 7 == 2? 91: __j % 7 == 3? 89: __j % 7 == 4? 6: __j % 7 == 5? 107: 96)));
  			__j++;
  		} while (__j < __str.length);
  		__table[__idx++] = new String(__str).intern();
  		__pos += __size;
  		if (__pos < __source.length()) {
  			__size = __source.charAt(__pos);
  			continue;
  		}
  		if (__last) {
  			break;
  		}
  		// switch to the second encoded block
  		__last = true;
  		__source = "";
  		__size = 11;
  		__mask = 73;
  		__pos = -1;
  	}
  	// Published only after both blocks are processed, so toString never sees a partly filled
  	// table.
  	strings = __table;
	}

}
