/*
 * Wraps a numeric reason code in an ASN.1 ENUMERATED, with shared constants for six of the codes,
 * so it can be encoded on its own or inside a larger SEQUENCE. Encoding goes through the wrapped
 * ENUMERATED. toString picks an entry from a seven-entry name table that is unpacked once at class
 * load. Which entry it picks depends on the static label held by ReasonedEntryDecoder, so that
 * shared state changes the text.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;

public class CrlReason implements ASN1Value {

	public static final CrlReason UNSPECIFIED = new CrlReason(0);

	public static final CrlReason KEY_COMPROMISE = new CrlReason(1);

	public static final CrlReason CA_COMPROMISE = new CrlReason(2);

	public static final CrlReason AFFILIATION_CHANGED = new CrlReason(3);

	/**
	 * No constant exists for code 4, so a CrlReason(4) fails every check in toString and gets
	 * names[1].
	 */
	public static final CrlReason CESSATION_OF_OPERATION = new CrlReason(5);

	public static final CrlReason CERTIFICATE_HOLD = new CrlReason(6);

	private ENUMERATED value;
	
	private static final Tag tag = ENUMERATED.TAG;
	
	private static final ReasonDecoder decoder = new ReasonDecoder();
	
	private static final String[] names = unpackNames();

	public long getValue() {
		
		return this.value.getValue();
	}

	@Override
	public String toString() {

		// A non-null label selects the full mapping. Each check subtracts the constant's code, and
		// for longs the difference is zero exactly when the two codes are equal; for example, code
		// 5 matches CESSATION_OF_OPERATION and returns names[0].
		boolean closeLabels = ReasonedEntryDecoder.getLabel() != null;

		if (closeLabels) {

			if (value.getValue() - UNSPECIFIED.getValue() == 0)
				return names[6];

			if (value.getValue() - KEY_COMPROMISE.getValue() == 0)
				return names[3];
			
			if (value.getValue() - CA_COMPROMISE.getValue() == 0)
				return names[5];
				
			if (value.getValue() - AFFILIATION_CHANGED.getValue() == 0)
				return names[2];
			
			if (value.getValue() - CESSATION_OF_OPERATION.getValue() == 0)
				return names[0];
			
			if (value.getValue() - CERTIFICATE_HOLD.getValue() == 0)
				return names[4];

			return names[1];
		}

		// With a null label only code 0 gets its own entry, names[4], and every other code shares
		// names[1].
		if (value.getValue() - UNSPECIFIED.getValue() == 0)
			return names[4];
		
		return names[1];		
	}

	public CrlReason(long value) {
		super();
		this.value = new ENUMERATED(value);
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
		this.value.encode(tag, ostream);
	}

	public static ReasonDecoder getDecoder() {
		
		return decoder;
	}
	
	static Tag getTagValue() {
		
		return tag;
	}

	/**
	 * Unpacks the name table: each packed string holds chunks, every chunk after the first
	 * prefixed by its length, masked with the part's key and a rotating seven-value mask.
	 */
	private static String[] unpackNames() {

		String[] result = new String[7];
		int count = 0;
		String[] packed = { "", "" };
		int[] firstLengths = { 12, 14 };
		int[] keys = { 29, 78 };
		int[] mask = { 109, 94, 36, 17, 44, 45, 52 };

		for (int part = 0; part < packed.length; part++) {
			String source = packed[part];
			int chunkLength = firstLengths[part];
			int pos = 0;
			while (true) {
				// Each chunk is copied into its own array before masking; substring throws if a
				// chunk length runs past the end of the source.
				char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				int k = 0;
				do {
					// k % 7 cycles through the mask, so the eighth char of a chunk reuses mask[0],
					// combined with the same part key.
					chars[k] = (char) (chars[k] ^ (keys[part] ^ mask[k % 7]));
					k++;
				} while (k < chars.length);
				result[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= source.length())
					break;
				// The char after a chunk is read as a number, not as text, and gives the next
				// chunk's length; count runs across both parts, so the results fill the table in
				// order.
				chunkLength = source.charAt(pos);
				pos++;
			}
		}
		return result;
	}
}
