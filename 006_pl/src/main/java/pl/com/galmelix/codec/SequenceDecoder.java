/*
 * Turns the SEQUENCE written by Extension back into an Extension object. The constructor builds a
 * SEQUENCE template with one untagged optional INTEGER and two optional INTEGERs under context
 * tags [0] and [1], matching Extension.encode. decode runs that template, then copies each element
 * present into the matching setter; an absent optional element comes back as null and its field
 * stays unset. tagMatch and the one-argument decode both use Extension's universal SEQUENCE tag.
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

	SEQUENCE.Template registry;

	public SequenceDecoder() {

		registry = new SEQUENCE.Template();

		// The elements are matched in the order added here, and the indexes 0, 1 and 2 read in
		// decode follow this order.
		registry.addOptionalElement( INTEGER.getTemplate());
		registry.addOptionalElement( new Tag(0L),
				INTEGER.getTemplate());
		registry.addOptionalElement( new Tag(1L),
				INTEGER.getTemplate());

	}

	public boolean tagMatch(Tag asn1Class) {

		return Extension.tag.equals(asn1Class);
	}

	
	
	public ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException {

		return decode(  Extension.tag, istream);
	}

	public ASN1Value decode( Tag aasn1Class,
			InputStream istream) throws InvalidBERException, IOException {

		SEQUENCE asn1Sequence;
		ASN1Value asn1Value1;
		ASN1Value asn1Value2;
		ASN1Value asn1Value3;

		Extension exte;

		// Input that does not fit the template raises InvalidBERException here, before any
		// Extension is created.
		asn1Sequence = (SEQUENCE) registry.decode( aasn1Class,
				istream);

		exte = new Extension();

		asn1Value1 = asn1Sequence.elementAt(0);

		if (asn1Value1 != null) {
			exte.setPrimaryValue((INTEGER) asn1Sequence.elementAt(0));
		}

		asn1Value2 = asn1Sequence.elementAt(0x1);

		if (asn1Value2 != null) {
			exte.setSecondaryValue((INTEGER) asn1Sequence.elementAt(0x1));
		}

		asn1Value3 = asn1Sequence.elementAt(0x2);

		if (asn1Value3!= null) {
			exte.setTertiaryValue((INTEGER) asn1Sequence.elementAt(0x2));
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
	public ASN1Value loadFromFile(File file)
			throws IOException, InvalidBERException {

		throw new IOException(unsupportedMessage);
	}

	static private final String unsupportedMessage;
	static {
		// The message is built once at class load by XOR-ing each character with 51 combined with
		// a mask that repeats every seven positions, and the result is interned.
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
