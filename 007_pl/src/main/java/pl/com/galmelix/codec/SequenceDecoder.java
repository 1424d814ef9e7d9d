package pl.com.galmelix.codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class SequenceDecoder implements h {

	aa registry = new aa();

	public SequenceDecoder() {
		registry.b(ay.d());
		registry.b(new ai(0L), ay.d());
		registry.b(new ai(1L), ay.d());
	}

	public boolean a(ai tag) {
		return ThreeFieldSequence.sequenceType.equals(tag);
	}

	public j a(InputStream istream)
			throws InvalidBERException, IOException {
		return a(ThreeFieldSequence.sequenceType, istream);
	}

	public j a(ai tag, InputStream istream)
			throws InvalidBERException, IOException {
		ad sequence = (ad) registry.a(tag,istream);
		ThreeFieldSequence threeFieldSequence = new ThreeFieldSequence();
		if (sequence.a(0) != null) {
			threeFieldSequence.setFieldOne((ay) sequence.a(0));
		}
		if (sequence.a(1) != null) {
			threeFieldSequence.setFieldTwo((ay) sequence.a(1));
		}
		if (sequence.a(2) != null) {
			threeFieldSequence.setFieldThree((ay) sequence.a(2));
		}

		return threeFieldSequence;
	}


	public j decodeFile(File file) throws IOException,
			InvalidBERException {
		throw new IOException(s);
	} 

	private static final String s;
	// unmasks the message string
	static {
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
