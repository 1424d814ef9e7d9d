/*
 * Holds one alternative of an ASN.1 CHOICE whose context-specific tags run 0 to 8, keeping the
 * chosen tag plus at most one typed value. The constructor routes the value into a field by tag,
 * and getTag, encode, toString and getSelected branch on the same tag, so all of them must agree
 * on which tags carry which type. A static block builds the labels table before the shared
 * ChoiceDecoder is created. main uses both to decode a certificate extension and a standalone
 * choice from files, writing each decoded piece back out.
 */
package pl.com.galmelix.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

public class Guard implements ASN1Value {

	public static final int TAG_0 = 0;
	public static final int TAG_1 = 1;
	public static final int TAG_2 = 2;
	public static final int TAG_3 = 3;
	public static final int TAG_4 = 4;
	public static final int TAG_5 = 5;
	public static final int TAG_6 = 6;
	public static final int TAG_7 = 7;
	public static final int TAG_8 = 8;

	/**
	 * Selects the alternative; values 0 to 8 match the TAG constants, and every method below
	 * branches on it.
	 */
	private int tag;

	/**
	 * Set only for tags 0, 1, 2 and 6.
	 */
	private IA5String numberValue;
	private Name nameValue;
	private OCTET_STRING bytesValue;
	private OBJECT_IDENTIFIER stringValue;

	private static final ChoiceDecoder instance;
	private static final String[] labels;

	// Unpacks the label table: each length-prefixed chunk is XOR-masked with a per-part key.
	static {
		String[] decoded = new String[11];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 9;
		int offset = -1;
		int key = 49;
		boolean lastPart = false;

		// Each pass takes chunkLength chars after offset, unmasks them and stores the result, then
		// reads the next chunk's length from the char just past it; the offset++ at the top skips
		// that length char. When the first string is used up, a second string with its own first
		// length and key is processed once.
		while (true) {
			offset++;
			char[] elements = encoded.substring(offset, offset + chunkLength).toCharArray();

			int r = 0;
			do {
				int a;
				switch (r % 7) {
				case 0:
					a = 54;
					break;
				case 1:
					a = 44;
					break;
				case 2:
					a = 59;
					break;
				case 3:
					a = 89;
					break;
				case 4:
					a = 95;
					break;
				case 5:
					a = 52;
					break;
				default:
					a = 122;
				}
				// The mask constant is picked by position modulo 7, so index 7 reuses the index-0
				// constant.
				elements[r] = (char) (elements[r] ^ (key ^ a));
				r++;
			} while (r < elements.length);

			decoded[count++] = new String(elements).intern();

			offset += chunkLength;
			if (offset < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (lastPart)
				break;

			lastPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 22;
			offset = -1;
			key = 76;
		}

		labels = decoded;
		instance = new ChoiceDecoder();
	}

	public Guard(int tag, ASN1Value v) {
		this.tag = tag;

		// Tags 3 and 5 leave every value field null; a value whose type doesn't match the tag
		// fails its cast with ClassCastException.
		if (tag == TAG_0 || tag == TAG_1 || tag == TAG_2 || tag == TAG_6)
			numberValue = (IA5String) v;
		else if (tag == TAG_4)
			nameValue = (Name) v;
		else if (tag == TAG_7)
			bytesValue = (OCTET_STRING) v;
		else if (tag == TAG_8)
			stringValue = (OBJECT_IDENTIFIER) v;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();

		// Each alternative gets its own label prefix; tags 3 and 5 produce an empty string.
		if (tag == TAG_0 || tag == TAG_1 || tag == TAG_2 || tag == TAG_6) {
			stringBuilder.append(labels[4]);
			stringBuilder.append(numberValue);
		} else if (tag == TAG_4) {
			stringBuilder.append(labels[6]);
			try {
				stringBuilder.append(nameValue.getRFC1485());
			} catch (InvalidBERException e) {
				// A name that can't render shows the error message instead of making toString
				// throw.
				stringBuilder.append(e.getMessage());
			}
		} else if (tag == TAG_7) {
			stringBuilder.append(labels[1]);
			stringBuilder.append(ByteArrayUtil.toHexString(bytesValue.toByteArray()));
		} else if (tag == TAG_8) {
			stringBuilder.append(labels[7]);
			stringBuilder.append(stringValue.toDottedString());
		}

		return stringBuilder.toString();
	}

	@Override
	public Tag getTag() {
		if (tag == TAG_0)
			return Tag.get(0L);
		if (tag == TAG_1)
			return Tag.get(1L);
		if (tag == TAG_2)
			return Tag.get(2L);
		if (tag == TAG_3)
			return Tag.get(3L);
		if (tag == TAG_4)
			return Tag.get(4L);
		if (tag == TAG_5)
			return Tag.get(5L);
		if (tag == TAG_6)
			return Tag.get(6L);
		if (tag == TAG_7)
			return Tag.get(7L);
		// Any tag value outside 0–7 falls through to tag 8.
		return Tag.get(8L);
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		// Tags 0, 3 and 5 write nothing.
		if (tag == TAG_0)
			return;
		if (tag == TAG_1) {
			numberValue.encode(Tag.get(1L), stream);
			return;
		}
		if (tag == TAG_2) {
			numberValue.encode(Tag.get(2L), stream);
			return;
		}
		if (tag == TAG_3)
			return;
		if (tag == TAG_4) {
			// The Name is wrapped explicitly, so its own SEQUENCE tag stays inside the [4]
			// wrapper, while the other alternatives replace their universal tag with the context
			// tag.
			new EXPLICIT(Tag.get(4L), nameValue).encode(stream);
			return;
		}
		if (tag == TAG_5)
			return;
		if (tag == TAG_6) {
			numberValue.encode(Tag.get(6L), stream);
			return;
		}
		if (tag == TAG_7) {
			bytesValue.encode(Tag.get(7L), stream);
			return;
		}
		// Reached for tag 8 and also for any tag value above 8.
		stringValue.encode(Tag.get(8L), stream);
	}

	@Override
	public void encode(Tag tag, OutputStream stream) throws IOException {
		// The supplied tag is ignored, so an enclosing structure can't retag this value; output
		// always carries the choice's own tag.
		this.encode(stream);
	}

	public int getDefaultTag() {
		return tag;
	}

	public ASN1Value getSelected() {
		if (tag == TAG_0 || tag == TAG_1 || tag == TAG_2 || tag == TAG_6)
			return numberValue;
		if (tag == TAG_4)
			return nameValue;
		if (tag == TAG_7)
			return bytesValue;
		if (tag == TAG_8)
			return stringValue;
		// Tags 3 and 5 carry no value, so callers must handle null here.
		return null;
	}


	/**
	 * Created once in the static initializer and shared by every caller.
	 */
	public static ChoiceDecoder getInstance() {
		return instance;
	}

	public static void main(String[] args) throws Exception {

		String[] labels_ss = labels;

		// File paths and the extension OID below all come from the labels table.
		byte[] bytes = DataReader.readFromFile(labels_ss[8]);

		Certificate cert = (Certificate) org.mozilla.jss.asn1.ASN1Util.decode(Certificate.getTemplate(), bytes);

		Extension extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(labels_ss[0]));

		bytes = extension.getExtnValue().toByteArray();

		DataWriter.writeData(labels_ss[5], bytes);

		// The extension's raw value is decoded as a sequence whose entries must be Guard instances
		// for the cast below to succeed.
		CrlTbsSequence keyUsageList = (CrlTbsSequence) org.mozilla.jss.asn1.ASN1Util.decode(CrlTbsSequence.getDecoder(), bytes);

		for (int i = 0; i < keyUsageList.getEntries().size(); i++) {

			Guard element = (Guard) keyUsageList.getEntries().elementAt(i);
			// Each entry goes to its own file: the base name from labels[9] with the index
			// appended, so the first entry gets suffix 0.
			FileOutputStream so = new FileOutputStream(labels[9] + i);

			element.encode(so);
		}

		FileOutputStream fo = new FileOutputStream(labels[10]);
		keyUsageList.encode(fo);

		String fileToReadSignature = labels[2];
		bytes = DataReader.readFromFile(fileToReadSignature);

		ChoiceDecoder keyUsageDecoder = Guard.getInstance();

		// A single choice is decoded straight from the file bytes with the shared decoder and then
		// re-encoded below.
		Guard guard = (Guard) org.mozilla.jss.asn1.ASN1Util.decode(keyUsageDecoder, bytes);

		String filePath = labels[3];
		fo = new FileOutputStream(filePath);

		guard.encode(fo);
	}



}
