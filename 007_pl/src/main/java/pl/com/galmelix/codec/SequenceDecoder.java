/*
 * Decodes a SEQUENCE of up to three INTEGERs into a ThreeFieldSequence: the first is untagged, the
 * other two sit under context tags 0 and 1. This is the same layout ThreeFieldSequence.encode
 * writes. The template is set up once per decoder in the constructor and reused by each decode.
 */
package pl.com.galmelix.codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class SequenceDecoder implements ASN1Template {

	/**
	 * The order of the addOptionalElement calls fixes the element indexes 0, 1 and 2 that decode
	 * reads.
	 */
	SEQUENCE.Template registry = new SEQUENCE.Template();

	public SequenceDecoder() {
		registry.addOptionalElement(INTEGER.getTemplate());
		registry.addOptionalElement(new Tag(0L), INTEGER.getTemplate());
		registry.addOptionalElement(new Tag(1L), INTEGER.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return ThreeFieldSequence.sequenceType.equals(tag);
	}

	public ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException {
		return decode(ThreeFieldSequence.sequenceType, istream);
	}

	public ASN1Value decode(Tag tag, InputStream istream)
			throws InvalidBERException, IOException {
		SEQUENCE sequence = (SEQUENCE) registry.decode(tag,istream);
		ThreeFieldSequence threeFieldSequence = new ThreeFieldSequence();
		// Absent optional elements come back as null at their index: input holding only [1] 9
		// leaves indexes 0 and 1 null and sets fieldThree to 9.
		if (sequence.elementAt(0) != null) {
			threeFieldSequence.setFieldOne((INTEGER) sequence.elementAt(0));
		}
		if (sequence.elementAt(1) != null) {
			threeFieldSequence.setFieldTwo((INTEGER) sequence.elementAt(1));
		}
		if (sequence.elementAt(2) != null) {
			threeFieldSequence.setFieldThree((INTEGER) sequence.elementAt(2));
		}

		return threeFieldSequence;
	}


	public ASN1Value decodeFile(File file) throws IOException,
			InvalidBERException {
		throw new IOException(s);
	} 

	private static final String s;
	// unmasks the message string
	static {
		// Each char is XORed with 125 ^ mask, the mask cycling through seven values by index; at
		// index 0 that is 125 ^ 73 = 52.
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 73;
				break;
			case 1:
				mask = 26;
				break;
			case 2:
				mask = 6;
				break;
			case 3:
				mask = 108;
				break;
			case 4:
				mask = 4;
				break;
			case 5:
				mask = 97;
				break;
			default:
				mask = 25;
				break;
			}
			chars[index] = (char) (chars[index] ^ (125 ^ mask));
			index++;
		} while (index < chars.length);
		s = new String(chars).intern();
	}

}
