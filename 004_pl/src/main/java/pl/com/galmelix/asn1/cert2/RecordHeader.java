package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.pkix.primitive.d;

public class RecordHeader implements ASN1Value {

	private ac sequence;

	private ax version;
	private TbsCertificate parameters;
	private TaggedValue metadata;
	private d algorithm;
	private ax checksum;
	private TypePair info;
	private ac attributes;
	private BIT_STRING content;
	private ac extras;

	public ax getVersion() {
		return version;
	}

	public TbsCertificate getParameters() {
		return parameters;
	}

	public TaggedValue getMetadata() {
		return metadata;
	}

	public d getAlgorithm() {
		return algorithm;
	}

	public ax getChecksum() {
		return checksum;
	}

	public TypePair getInfo() {
		return info;
	}

	public ac getAttributes() {
		return attributes;
	}

	public BIT_STRING getContent() {
		return content;
	}

	public ac getExtras() {
		return extras;
	}

	public static final Tag tag = ac.e;

	public RecordHeader(ax version, TbsCertificate parameters, TaggedValue metadata, d algorithm, ax checksum, TypePair info, ac attributes, BIT_STRING content, ac extras) {
		sequence = new ac();

		this.version = version;
		sequence.a(version);
		this.parameters = parameters;
		sequence.a(parameters);
		this.metadata = metadata;
		sequence.a(metadata);
		this.algorithm = algorithm;
		sequence.a(algorithm);
		this.checksum = checksum;
		sequence.a(checksum);
		this.info = info;
		sequence.a(info);
		this.attributes = attributes;
		sequence.a(attributes);
		if (content != null) {
			this.content = content;
			sequence.a(content);
		}
		if (extras != null) {
			this.extras = extras;
			sequence.a(extras);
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
