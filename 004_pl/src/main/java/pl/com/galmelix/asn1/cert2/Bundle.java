/*
 * Holds a bundle value as an ASN.1 SEQUENCE for the JSS library. The constructor fills an internal
 * SEQUENCE with an untagged header, attributes under context tag 0 and an envelope under tag 1,
 * and both encode methods just write that SEQUENCE. BundleDecoder builds instances from parsed
 * input. toString assembles a description from a string table built once in the static
 * initializer. Most steps are guarded by a non-null check on the table that
 * TaggedValue.getStringTable returns.
 */
package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;

/**
 * Bundle ::= SEQUENCE {
 *  header                  OPTIONAL,
 *  attributes      [0] 'IssuerInfo'      OPTIONAL,
 *  envelope        [1] 'Envelope'      OPTIONAL
 * }
 * 
 */

public class Bundle implements org.mozilla.jss.asn1.ASN1Value {

	public SEQUENCE getSequence() {
		return sequence;
	}

	public SEQUENCE getHeader() {
		return header;
	}

	public IssuerInfo getAttributes() {
		return attributes;
	}
	
	public Envelope getEnvelope() {
		return envelope;
	}
	
	/**
	 * The constructor replaces this SEQUENCE with a new one, so this initial instance is never
	 * encoded.
	 */
	private SEQUENCE sequence = new SEQUENCE();
	private SEQUENCE header; 
	private IssuerInfo attributes; 
	private Envelope envelope;	
	
	/**
	 * Elements appear in the order of the addElement calls: header, then tag 0, then tag 1. A null
	 * header or attrs is skipped, so the encoding holds only the parts given. When the table is
	 * null, header and attributes are neither stored nor added, and control falls through to add
	 * the envelope argument under tag 1.
	 */
	public Bundle(SEQUENCE header, IssuerInfo attrs, Envelope envelope) {
		String[] flags = TaggedValue.getStringTable();
		this.sequence = new SEQUENCE();
		this.header = header;
		if (flags != null) {
			if (header != null) sequence.addElement(header);
			this.attributes = attrs;
		}
		Bundle b = this;
		if (flags != null) {
			if (b.attributes != null) this.sequence.addElement(new org.mozilla.jss.asn1.Tag(0L), attrs);
			this.envelope = envelope;
			b = this;
		}
		
		if (flags != null) {
			// Returning here keeps a null envelope out of the encoding.
			if (b.envelope == null) return;
			b = this;
		}
		this.sequence.addElement(new org.mozilla.jss.asn1.Tag(1L), envelope);
	}

	public void encode(OutputStream ostream) throws IOException {
		sequence.encode(ostream);
	}

	/**
	 * The caller's tag replaces the SEQUENCE tag, as for an implicitly tagged field.
	 */
	public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream ostream)
			throws IOException {
		sequence.encode(tag, ostream);
	}

	public org.mozilla.jss.asn1.Tag getTag() {
		return tag;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String[] flags = TaggedValue.getStringTable();
		sb.append(getClass().getName());
		sb.append(strings[6]);
		Bundle b = this;
		if (flags != null) {
			if (b.header != null) {
				sb.append(strings[1]);
				sb.append(this.header);
				sb.append(strings[3]);
			}
			b = this;
		}

		if (flags != null) {
			if (b.attributes != null) {
				sb.append(strings[5]);
				sb.append(this.attributes);
				sb.append(strings[0]);
			}
			b = this;
		}

		if (b.envelope != null) {
			sb.append(strings[2]);
			sb.append(this.envelope);
		}
		sb.append(strings[4]);
		return sb.toString();
	}

	/**
	 * Universal SEQUENCE tag, returned by getTag and compared in BundleDecoder.tagMatch.
	 */
	public static final org.mozilla.jss.asn1.Tag tag = SEQUENCE.TAG;
	private static final String[] strings;
	static {
		String[] table = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int pieceLength = 2;
		int pos = -1;
		int key = 105;
		boolean lastPart = false;
		// Each pass cuts one piece from data, transforms its chars and stores the result in the
		// next table slot. When the first part runs out, the loop switches to a second part with
		// its own key and first piece length, and it stops when that part is used up.
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + pieceLength).toCharArray();
			int k = 0;
			// every char is XOR-ed with the part key and a 7-step table
			do {
				// r cycles through 0 to 6, so each char is mixed with the key and the constant
				// chosen by k mod 7; for example, k=9 gives r=2.
				int r = k % 7;
				chars[k] = (char) (chars[k] ^ (key ^ (r==0 ? 36 : (r==1 ? 124 : (r==2 ? 74 : (r==3 ? 32 : (r==4 ? 92 : (r==5 ? 126 : (57)))))))));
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
			key = 101;
			lastPart = true;
		}
		strings = table;
	}
}
