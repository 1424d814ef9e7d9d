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

	aa registry;

	public SequenceDecoder() {

		registry = new aa();

		registry.b( ay.d());
		registry.b( new ai(0L),
				ay.d());
		registry.b( new ai(1L),
				ay.d());

	}

	public boolean a(ai asn1Class) {

		return Extension.tag.equals(asn1Class);
	}

	
	
	public j a(InputStream istream)
			throws InvalidBERException, IOException {

		return a(  Extension.tag, istream);
	}

	public j a( ai aasn1Class,
			InputStream istream) throws InvalidBERException, IOException {

		ad asn1Sequence;
		j asn1Value1;
		j asn1Value2;
		j asn1Value3;

		Extension exte;

		asn1Sequence = (ad) registry.a( aasn1Class,
				istream);

		exte = new Extension();

		asn1Value1 = asn1Sequence.a(0);

		if (asn1Value1 != null) {
			exte.setPrimaryValue((ay) asn1Sequence.a(0));
		}

		asn1Value2 = asn1Sequence.a(0x1);

		if (asn1Value2 != null) {
			exte.setSecondaryValue((ay) asn1Sequence.a(0x1));
		}

		asn1Value3 = asn1Sequence.a(0x2);

		if (asn1Value3!= null) {
			exte.setTertiaryValue((ay) asn1Sequence.a(0x2));
		}

		return exte;

	}

	/**
	 * Loading from a file is not supported.
	 * 
	 * @throws IOException
	 *             always.
	 * 
	 * @throws InvalidBERException
	 *             This exception is never thrown.
	 * 
	 */
	public j loadFromFile(File file)
			throws IOException, InvalidBERException {

		throw new IOException(unsupportedMessage);
	}

	static private final String unsupportedMessage;
	static {
		String encoded = "";
		char[] chars = encoded.toCharArray();
		int length2 = chars.length;

		int counter = 0;
		do {
			int mask;
			switch (counter % 7) {
			case 0:
				mask = 22;
				break;
			case 1:
				mask = 37;
				break;
			case 2:
				mask = 79;
				break;
			case 3:
				mask = 1;
				break;
			case 4:
				mask = 8;
				break;
			case 5:
				mask = 89;
				break;
			default:
				mask = 32;
				break;
			}
			chars[counter] = ((char) (chars[counter] ^ (51 ^ mask)));
			counter += 1;
		} while (counter < length2);
		unsupportedMessage = new String(chars).intern();
	}

}
