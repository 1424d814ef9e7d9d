package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Message decoder.
 */
public class SecureMessageTemplate implements ASN1Template {

	private SEQUENCE.Template parser;

	@Override
	public boolean tagMatch(Tag tag) {
return SecureMessage.defaultTemplate().equals(tag);
}

	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
return decode(SecureMessage.defaultTemplate(), is);
}

	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
boolean optionEnabled = Wrapper.getFlags() != null;
SEQUENCE seq;
seq = (SEQUENCE)parser.decode(tag, is);
MessageHeader header;
header = (MessageHeader)seq.elementAt(0);
AlgorithmIdentifier certificate;
certificate = (AlgorithmIdentifier)seq.elementAt(1);
BIT_STRING data;
data = (BIT_STRING)seq.elementAt(2);
if (optionEnabled) {
	if (data.getPadCount() != 0) {
		throw new InvalidBERException(errorText);
	}
}
byte[] dataBytes;
if (optionEnabled) {
	dataBytes = data.getBits();
} else {
	dataBytes = data.getBits();
}
return new SecureMessage(header, certificate, dataBytes);
}

	/**
	 * Creates a new decoder for this message type.
	 */
	public SecureMessageTemplate() {
		parser = new SEQUENCE.Template();
		parser.addElement((new MessageDecoder()));
		parser.addElement(AlgorithmIdentifier.getTemplate());
		parser.addElement(BIT_STRING.getTemplate());
	}

	private static final String errorText = unmask("", 52);

	/**
	 * Removes the mask from a single string.
	 * @param text the masked text.
	 * @param key the mask key.
	 * @return the plain string.
	 */
	private static String unmask(String text, int key) {
		char[] chars = text.toCharArray();
		int n = 0;
		do {
			chars[n] ^= key ^ mask(n);
			n++;
		} while (n < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Mask value for a character position.
	 * @param index the character position.
	 * @return the mask value.
	 */
	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 126;
		case 1:
			return 73;
		case 2:
			return 73;
		case 3:
			return 122;
		case 4:
			return 19;
		case 5:
			return 76;
		default:
			return 31;
		}
	}

}
