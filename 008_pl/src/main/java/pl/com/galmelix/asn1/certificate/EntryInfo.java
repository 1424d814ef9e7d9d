/*
 * Holds four ASN.1 values (an algorithm identifier, two octet strings and an integer) and encodes
 * them as a SEQUENCE in that order. The constructor stores each value and appends it to a SEQUENCE
 * built once per instance, and the getters return those same objects. toString joins the values
 * with four labels unpacked once at class load.
 */
package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.util.ByteArrayUtil;

public class EntryInfo implements ASN1Value {

	private AlgorithmIdentifier algorithmId;

	private OCTET_STRING serialNumber;

	private OCTET_STRING revocationDate;

	private INTEGER extensions;

	/**
	 * Only the constructor fills this; its element order is the encoding order, so reordering the
	 * addElement calls changes the encoded output.
	 */
	private SEQUENCE encoder = new SEQUENCE();
	
	private static final Tag tag = SEQUENCE.TAG;
	
	private static final String[] labels = unpackLabels();

	private static final EntryBuilder template = new EntryBuilder();

	public AlgorithmIdentifier getAlgorithmId() {
		return algorithmId;
	}

	public OCTET_STRING getSerialNumber() {
		return serialNumber;
	}

	public OCTET_STRING getRevocationDate() {
		return revocationDate;
	}

	public INTEGER getExtensions() {
		return extensions;
	}

	/**
	 * No argument is checked here; a null field surfaces later, when toString catches the
	 * resulting exception and returns an empty string.
	 */
	public EntryInfo(AlgorithmIdentifier algorithmId, OCTET_STRING serialNumber, OCTET_STRING revocationDate, INTEGER extensions) {
		super();
		this.algorithmId = algorithmId;
		encoder.addElement(algorithmId);
		this.serialNumber = serialNumber;
		encoder.addElement(serialNumber);
		this.revocationDate = revocationDate;
		encoder.addElement(revocationDate);
		this.extensions = extensions;
		encoder.addElement(extensions);
	}

	@Override
	public String toString() {

		try {
			// Labels are used in the order 2, 1, 0, 3: label, dotted OID, label, serial bytes as
			// hex, label, date bytes as hex, label, then the integer's decimal text.
			return new String(new StringBuilder().append(labels[2]).append(getAlgorithmId().getOID().toDottedString()).append(labels[1]).append(ByteArrayUtil.toHexString(this.serialNumber.toByteArray())).append(labels[0]).append(ByteArrayUtil.toHexString(this.revocationDate.toByteArray())).append(labels[3]).append(this.extensions.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public Tag getTag() {
		
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		
		this.encode(tag, ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		
		// The tag argument replaces the outer SEQUENCE tag only; the four elements keep their own
		// tags.
		encoder.encode(tag, ostream);
	}
	
	public static EntryBuilder getTemplate() {

		return template;
	}

	static Tag getTagValue() {
		
		return tag;
	}

	/**
	 * Unpacks the label table: each packed string holds chunks, every chunk after the first
	 * prefixed by its length, masked with the part's key and a rotating seven-value mask.
	 */
	private static String[] unpackLabels() {

		String[] result = new String[4];
		int count = 0;
		String[] packed = { "", "" };
		int[] firstLengths = { 16, 11 };
		int[] keys = { 15, 122 };
		int[] mask = { 5, 46, 66, 28, 14, 105, 2 };

		// Uses the same scheme as the name table in CrlReason: two parts whose first chunks are 16
		// and 11 chars long fill labels 0 to 3 in order.
		for (int part = 0; part < packed.length; part++) {
			String source = packed[part];
			int chunkLength = firstLengths[part];
			int pos = 0;
			while (true) {
				char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				int k = 0;
				do {
					chars[k] = (char) (chars[k] ^ (keys[part] ^ mask[k % 7]));
					k++;
				} while (k < chars.length);
				result[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= source.length())
					break;
				chunkLength = source.charAt(pos);
				pos++;
			}
		}
		return result;
	}
}
