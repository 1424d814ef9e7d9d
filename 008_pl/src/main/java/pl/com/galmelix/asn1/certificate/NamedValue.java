package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ac;

public class NamedValue implements ASN1Value {

	private S type;

	private U value;

	private ac encoder;

	public static final S TYPE_OID;

	public static final S VALUE_OID;

	static {
		String[] values = unpackValues();
		TYPE_OID = new S(values[1]);
		VALUE_OID = new S(values[0]);
	}

	private static final Tag tag = ac.e;
	
	private static final NamedValueDecoder decoder = new NamedValueDecoder();
	
	public S getType() {
		
		return type;
	}
	
	public U getValue() {
		
		return value;
	}

	public NamedValue(S type, U value) {
		
		this.encoder = new ac();
		this.type = type;
		encoder.a(type);
		this.value = value;
		encoder.a(value);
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
