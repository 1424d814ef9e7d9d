package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class RecordHeader implements ASN1Value {

	private SEQUENCE sequence;

	private INTEGER version;
	private TbsCertificate parameters;
	private TaggedValue metadata;
	private AlgorithmIdentifier algorithm;
	private INTEGER checksum;
	private TypePair info;
	private SEQUENCE attributes;
	private BIT_STRING content;
	private SEQUENCE extras;

	public INTEGER getVersion() {
		return version;
	}

	public TbsCertificate getParameters() {
		return parameters;
	}

	public TaggedValue getMetadata() {
		return metadata;
	}

	public AlgorithmIdentifier getAlgorithm() {
		return algorithm;
	}

	public INTEGER getChecksum() {
		return checksum;
	}

	public TypePair getInfo() {
		return info;
	}

	public SEQUENCE getAttributes() {
		return attributes;
	}

	public BIT_STRING getContent() {
		return content;
	}

	public SEQUENCE getExtras() {
		return extras;
	}

	public static final Tag tag = SEQUENCE.TAG;

	public RecordHeader(INTEGER version, TbsCertificate parameters, TaggedValue metadata, AlgorithmIdentifier algorithm, INTEGER checksum, TypePair info, SEQUENCE attributes, BIT_STRING content, SEQUENCE extras) {
		sequence = new SEQUENCE();

		this.version = version;
		sequence.addElement(version);
		this.parameters = parameters;
		sequence.addElement(parameters);
		this.metadata = metadata;
		sequence.addElement(metadata);
		this.algorithm = algorithm;
		sequence.addElement(algorithm);
		this.checksum = checksum;
		sequence.addElement(checksum);
		this.info = info;
		sequence.addElement(info);
		this.attributes = attributes;
		sequence.addElement(attributes);
		if (content != null) {
			this.content = content;
			sequence.addElement(content);
		}
		if (extras != null) {
			this.extras = extras;
			sequence.addElement(extras);
		}
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		sequence.encode(ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		sequence.encode(implicitTag, ostream);
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(strings[2]);

		if (this.version != null) {
			sb.append(strings[4]);
			sb.append(version);
			sb.append(strings[1]);
		}
		if (this.parameters != null) {
			sb.append(strings[3]);
			sb.append(parameters);
			sb.append(strings[0]);
		}
		if (this.metadata != null) {
			sb.append(strings[5]);
			sb.append(metadata);
			sb.append(strings[0]);
		}
		if (this.algorithm != null) {
			sb.append(strings[12]);
			sb.append(algorithm);
			sb.append(strings[0]);
		}
		if (this.checksum != null) {
			sb.append(strings[9]);
			sb.append(checksum);
			sb.append(strings[0]);
		}
		if (this.info != null) {
			sb.append(strings[7]);
			sb.append(info);
			sb.append(strings[0]);
		}
		if (this.attributes != null) {
			sb.append(strings[6]);
			sb.append(attributes);
			sb.append(strings[0]);
		}
		if (this.content != null) {
			sb.append(strings[8]);
			sb.append(content);
			sb.append(strings[0]);
		}
		if (this.extras != null) {
			sb.append(strings[10]);
			sb.append(extras);
		}

		sb.append(strings[11]);

		return sb.toString();
	}

	private static final String[] strings;

	static {
		String[] table = new String[13];
		int count = unpack("", '\u0002', 31, table, 0);
		unpack("", '\u0002', 25, table, count);
		strings = table;
	}

	// splits a packed string into length-prefixed parts and decodes each part into the table
	private static int unpack(String packed, int length, int key, String[] table, int count) {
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
			switch (index % 7) {
			case 0:
				mask = 47;
				break;
			case 1:
				mask = 99;
				break;
			case 2:
				mask = 2;
				break;
			case 3:
				mask = 3;
				break;
			case 4:
				mask = 71;
				break;
			case 5:
				mask = 87;
				break;
			default:
				mask = 69;
				break;
			}
			chars[index] ^= key ^ mask;
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
