/*
 * Models an ASN.1 SEQUENCE of a header, an algorithm identifier and a BIT STRING payload. The
 * constructor builds that SEQUENCE once, and both encode methods write it. RecordDecoder rebuilds
 * instances from bytes by calling the same constructor, so the element order here and in that
 * decoder must stay the same. main reads a file into a Record and prints its parts. For two
 * attribute OIDs it re-encodes the attribute's first value, writes it to a file and parses it with
 * a matching template. A static string table is filled once at class load by unpack and decode.
 */
package pl.com.galmelix.asn1.cert2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.d.signed.SignedEnvelope;
import pl.com.galmelix.asn1.d.signed.SignedEnvelopeDecoder;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.asn1.d.signed.ValueRecordTemplate;
import pl.com.galmelix.asn1.sequence.IdentifiedValue;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class Record implements ASN1Value {

	private RecordHeader header;
	private byte[] body;
	private AlgorithmIdentifier algorithm;
	private byte[] payload;

	/**
	 * Holds the SEQUENCE that encode writes; it is filled only in the constructor, in the order
	 * header, algorithm, payload.
	 */
	SEQUENCE sequence;

	private static final String[] strings;

	static {
		String[] table = new String[5];
		// The first call fills the table from index 0 and returns the next free index; the second
		// call continues from there, so both calls together must fit the five slots.
		int count = unpack("", '\u0017', 41, table, 0);
		unpack("", '\u0016', 66, table, count);
		strings = table;
	}

	private static final Tag tag = SEQUENCE.TAG;

	private static final RecordDecoder decoder = new RecordDecoder();

	// splits a packed string into length-prefixed parts and decodes each part into the table
	private static int unpack(String packed, int length, int key, String[] table, int count) {
		// The first part's length comes from the argument, and each later part's length is the
		// char just before it. With length 3 and a packed value of three chars, then a char of
		// value 2, then two chars, it reads chars 0–2, takes the length 2 from char 3, reads chars
		// 4–5, stops at position 6 and returns count plus 2.
		int position = 0;
		while (true) {
			table[count++] = decode(packed.substring(position, position + length), key);
			position += length;
			if (position >= packed.length()) {
				return count;
			}
			length = packed.charAt(position++);
		}
	}

	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			// The mask cycles with period 7 over the char index. XOR is its own inverse, so
			// running decode twice with the same key returns the input.
			switch (index % 7) {
			case 0:
				mask = 39;
				break;
			case 1:
				mask = 116;
				break;
			case 2:
				mask = 23;
				break;
			case 3:
				mask = 56;
				break;
			case 4:
				mask = 96;
				break;
			case 5:
				mask = 11;
				break;
			default:
				mask = 71;
				break;
			}
			// Example: index 8 gives 8 % 7 = 1, so mask 116; with key 41 the char is XORed with 41
			// ^ 116 = 93.
			chars[index] ^= key ^ mask;
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public AlgorithmIdentifier getAlgorithm() {
		return algorithm;
	}

	public byte[] getBody() {
		return body;
	}

	public byte[] getPayload() {
		return payload;
	}

	public Record(RecordHeader header, AlgorithmIdentifier algorithm, byte[] payload) throws IOException {
		this.header = header;
		this.body = body;
		this.algorithm = algorithm;
		this.payload = payload;

		sequence = new SEQUENCE();
		sequence.addElement(header);
		sequence.addElement(algorithm);
		// A pad count of 0 means every bit of payload is used, which is the only form
		// RecordDecoder accepts back.
		sequence.addElement(new BIT_STRING(payload, 0));
	}

	public RecordHeader getHeader() {
		return header;
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(tag, ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		// An implicit tag only replaces the outer SEQUENCE tag; the elements are encoded
		// unchanged.
		sequence.encode(implicitTag, ostream);
	}

	public static RecordDecoder getDecoder() {
		return decoder;
	}

	public static void main(String[] args) throws Exception {
		byte[] body = DataReader.readFromFile(strings[1]);
		Record record = (Record) ASN1Utils.decode(new RecordDecoder(), body);
		System.out.println(strings[4] + record.getAlgorithm().getOID().toDottedString());

		System.out.println(record.getHeader().toString());
		for (int k = 0; k < record.getHeader().getAttributes().size(); k++) {
			IdentifiedValue a = (IdentifiedValue) record.getHeader().getAttributes().elementAt(k);
			// Only the first value of a matching attribute is used; attributes that match neither
			// OID only get their OID printed below.
			if (a.getFirst().equals(new OBJECT_IDENTIFIER(ObjectIds.VALUE_RECORD))) {
				ASN1Value u = a.getSecond().elementAt(0);
				ByteArrayOutputStream ba = new ByteArrayOutputStream();
				// Re-encoding gives standalone bytes that can be saved and parsed on their own by
				// the specific template.
				u.encode(ba);
				DataWriter.writeData(strings[2], ba.toByteArray());
				ValueRecord p = (ValueRecord) ASN1Util.decode(new ValueRecordTemplate(), ba.toByteArray());
				System.out.println(p.toString());

			} else if (a.getFirst().equals(new OBJECT_IDENTIFIER(strings[3]))) {
				ASN1Value u = a.getSecond().elementAt(0);
				ByteArrayOutputStream ba = new ByteArrayOutputStream();
				u.encode(ba);
				DataWriter.writeData(strings[0], ba.toByteArray());
				SignedEnvelope p = (SignedEnvelope) ASN1Util.decode(new SignedEnvelopeDecoder(), ba.toByteArray());
				System.out.println(p.toString());
			}
			System.out.println(a.getFirst().toDottedString());

		}
	}

	/**
	 * Package-private so RecordDecoder can match and decode against the same SEQUENCE tag that
	 * Record encodes with.
	 */
	static Tag getDefaultTag() {
		return tag;
	}

}
