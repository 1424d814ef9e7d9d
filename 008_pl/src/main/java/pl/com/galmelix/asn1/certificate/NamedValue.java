/*
 * Pairs an object identifier with an octet string and encodes the pair as a two-element SEQUENCE,
 * type first. Two public OIDs are built at class load from a two-entry table unpacked from one
 * packed string.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;

public class NamedValue implements ASN1Value {

	private OBJECT_IDENTIFIER type;

	private OCTET_STRING value;

	private SEQUENCE encoder;

	public static final OBJECT_IDENTIFIER TYPE_OID;

	public static final OBJECT_IDENTIFIER VALUE_OID;

	static {
		String[] values = unpackValues();
		TYPE_OID = new OBJECT_IDENTIFIER(values[1]);
		VALUE_OID = new OBJECT_IDENTIFIER(values[0]);
	}

	private static final Tag tag = SEQUENCE.TAG;
	
	private static final NamedValueDecoder decoder = new NamedValueDecoder();
	
	public OBJECT_IDENTIFIER getType() {
		
		return type;
	}
	
	public OCTET_STRING getValue() {
		
		return value;
	}

	/**
	 * Each instance gets its own SEQUENCE, which receives type and then value, so encoding always
	 * writes the OID before the octet string; the arguments are not checked.
	 */
	public NamedValue(OBJECT_IDENTIFIER type, OCTET_STRING value) {
		
		this.encoder = new SEQUENCE();
		this.type = type;
		encoder.addElement(type);
		this.value = value;
		encoder.addElement(value);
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
		
		// The tag replaces the outer SEQUENCE tag only, while the OID and octet string keep their
		// own.
		encoder.encode(tag, ostream);
	}

	public static NamedValueDecoder getDecoder() {
		
		return decoder;
	}
	
	static Tag getTagValue() {
		
		return tag;
	}

	/**
	 * Unpacks the value table: the packed string holds chunks, every chunk after the first
	 * prefixed by its length, masked with the key and a rotating seven-value mask.
	 */
	private static String[] unpackValues() {

		String[] result = new String[2];
		int count = 0;
		String[] packed = { "" };
		int[] firstLengths = { 20 };
		int[] keys = { 28 };
		int[] mask = { 101, 53, 2, 23, 3, 64, 55 };

		// With a single part, the first chunk is 20 chars and the length char after it sizes the
		// second; result has room for exactly two entries, so a third chunk would throw
		// ArrayIndexOutOfBoundsException.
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
