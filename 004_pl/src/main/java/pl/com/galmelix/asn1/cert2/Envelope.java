package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ay;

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

	private ay header; 
	private S body; 
	private org.mozilla.jss.pkix.primitive.d signature; 
	private org.mozilla.jss.asn1.j attributes;

	public ay getHeader() {
		return header;
	}

	public S getBody() {
		return body;
	}

	public org.mozilla.jss.pkix.primitive.d getSignature() {
		return signature;
	}

	public org.mozilla.jss.asn1.j getAttributes() {
		return attributes;
	}

	private ac encoder;  
	public Envelope(ay encoder, S bitst, org.mozilla.jss.pkix.primitive.d bits, org.mozilla.jss.asn1.j attributes) {
		String[] flags = Flags.get();
		this.encoder = new ac();
		this.header = encoder;
		this.body = bitst;
		this.signature = bits;
		this.attributes = attributes;

		this.encoder = new ac();
		this.encoder.a(header);
		if (flags != null) {
			if (body != null) this.encoder.a(body);
			this.encoder.a(signature);
			this.encoder.a(attributes);
		}
	}

	@Override
	public String toString() {
		String[] flags = Flags.get();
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
		encoder.encode(tag, ostream);
	}

	public org.mozilla.jss.asn1.Tag getTag() {
		return tag;
	}


	public static final org.mozilla.jss.asn1.Tag tag = org.mozilla.jss.asn1.ac.e;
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
