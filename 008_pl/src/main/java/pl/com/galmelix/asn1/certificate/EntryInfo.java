package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;

import pl.com.galmelix.util.ByteArrayUtil;

public class EntryInfo implements ASN1Value {

	private org.mozilla.jss.pkix.primitive.d algorithmId;

	private U serialNumber;

	private U revocationDate;

	private ax extensions;

	private ac encoder = new ac();
	
	private static final Tag tag = ac.e;
	
	private static final String[] labels = unpackLabels();

	private static final EntryBuilder template = new EntryBuilder();

	public org.mozilla.jss.pkix.primitive.d getAlgorithmId() {
		return algorithmId;
	}

	public U getSerialNumber() {
		return serialNumber;
	}

	public U getRevocationDate() {
		return revocationDate;
	}

	public ax getExtensions() {
		return extensions;
	}

	public EntryInfo(org.mozilla.jss.pkix.primitive.d algorithmId, U serialNumber, U revocationDate, ax extensions) {
		super();
		this.algorithmId = algorithmId;
		encoder.a(algorithmId);
		this.serialNumber = serialNumber;
		encoder.a(serialNumber);
		this.revocationDate = revocationDate;
		encoder.a(revocationDate);
		this.extensions = extensions;
		encoder.a(extensions);
	}

	@Override
	public String toString() {

		try {
			return new String(new StringBuilder().append(labels[2]).append(getAlgorithmId().a().b()).append(labels[1]).append(ByteArrayUtil.toHexString(this.serialNumber.a())).append(labels[0]).append(ByteArrayUtil.toHexString(this.revocationDate.a())).append(labels[3]).append(this.extensions.toString()));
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
