/*
 * Holds four envelope parts: an ENUMERATED header, an optional object identifier body, an
 * algorithm identifier and a bit string. It keeps a SEQUENCE built from them in that order, which
 * both encode methods write. Getters return the stored parts, and toString labels each non-null
 * part with entries of a string table built once in the static initializer. As in Bundle, adding
 * body, signature and attributes depends on TaggedValue.getStringTable returning non-null.
 */
package pl.com.galmelix.asn1.cert2;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ENUMERATED;

/**
 * Structure
 * Envelope ::= SEQUENCE {
 *  header,
 *  body            OPTIONAL,
 *  signature,
 *  attributes
 * }
 * 
 */

public class Envelope implements org.mozilla.jss.asn1.ASN1Value{

	private ENUMERATED header; 
	private OBJECT_IDENTIFIER body; 
	private AlgorithmIdentifier signature; 
	private BIT_STRING attributes;

	public ENUMERATED getHeader() {
		return header;
	}

	public OBJECT_IDENTIFIER getBody() {
		return body;
	}

	public AlgorithmIdentifier getSignature() {
		return signature;
	}

	public BIT_STRING getAttributes() {
		return attributes;
	}

	private SEQUENCE encoder;  
	/**
	 * Parameters encoder, bitst and bits fill header, body and signature. The header is always
	 * added first. When the table is non-null, body is added only if non-null, then signature and
	 * attributes are added without a check, so a null body shortens the SEQUENCE by one element
	 * instead of leaving a gap.
	 */
	public Envelope(ENUMERATED encoder, OBJECT_IDENTIFIER bitst, AlgorithmIdentifier bits, BIT_STRING attributes) {
		String[] flags = TaggedValue.getStringTable();
		this.encoder = new SEQUENCE();
		this.header = encoder;
		this.body = bitst;
		this.signature = bits;
		this.attributes = attributes;

		// Replaces the SEQUENCE made a few lines above; only this one is filled and encoded.
		this.encoder = new SEQUENCE();
		this.encoder.addElement(header);
		if (flags != null) {
			if (body != null) this.encoder.addElement(body);
			this.encoder.addElement(signature);
			this.encoder.addElement(attributes);
		}
	}

	@Override
	public String toString() {
		String[] flags = TaggedValue.getStringTable();
		StringBuilder sb = new StringBuilder();
		sb.append(strings[4]);
		Envelope b = this;
		if (flags != null) {
			if (b.header != null) {
				sb.append(strings[5]);
				sb.append(this.header);
				sb.append(strings[7]);
			}
			b = this;
		}

		if (flags != null) {
			if (b.body != null) {
				sb.append(strings[6]);
				sb.append(this.body);
				sb.append(strings[2]);
			}
			b = this;
		}

		if (flags != null) {
			if (b.signature != null) {
				sb.append(strings[0]);
				sb.append(this.signature);
				sb.append(strings[2]);
			}
			b = this;
		}

		// The last part gets no trailing separator, and strings[1] closes the text.
		if (b.attributes != null) {
			sb.append(strings[3]);
			sb.append(this.attributes);
		}

		sb.append(strings[1]);
		return sb.toString();
	}

	public void encode(OutputStream ostream) throws IOException {
		encoder.encode(ostream);
	}

	public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream ostream)
			throws IOException {
		// As in Bundle, the given tag replaces the universal SEQUENCE tag.
		encoder.encode(tag, ostream);
	}

	public org.mozilla.jss.asn1.Tag getTag() {
		return tag;
	}


	public static final org.mozilla.jss.asn1.Tag tag = SEQUENCE.TAG;
	private static final String[] strings;
	static {
		String[] table = new String[8];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int pieceLength = 16;
		int pos = -1;
		int key = 47;
		boolean lastPart = false;
		// Uses the same piece-cutting loop as Bundle, with an eight-slot table, different keys and
		// its own seven constants.
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + pieceLength).toCharArray();
			int k = 0;
			// every char is XOR-ed with the part key and a 7-step table
			do {
				int r = k % 7;
				chars[k] = (char) (chars[k] ^ (key ^ (r==0 ? 9 : (r==1 ? 78 : (r==2 ? 117 : (r==3 ? 109 : (r==4 ? 37 : (r==5 ? 13 : (5)))))))));
				k++;
			} while (k < chars.length);
			table[count++] = new String(chars).intern();
			pos += pieceLength;
			if (pos < dataLength) {
				// the length of the next piece precedes it
				pieceLength = data.charAt(pos);
				continue;
			}
			if (lastPart) break;
			data = "";
			dataLength = data.length();
			pieceLength = 18;
			pos = -1;
			key = 109;
			lastPart = true;
		}
		strings = table;
	}
}
