package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.c.d;

/**
 * Message decoder.
 */
public class SecureMessageTemplate implements h {

	private aa parser;

	@Override
	public boolean a(ai tag) {
return SecureMessage.defaultTemplate().equals(tag);
}

	@Override
	public j a(InputStream is) throws InvalidBERException, IOException {
return a(SecureMessage.defaultTemplate(), is);
}

	@Override
	public j a(ai tag, InputStream is) throws InvalidBERException, IOException {
boolean optionEnabled = Wrapper.getFlags() != null;
ad seq;
seq = (ad)parser.a(tag, is);
MessageHeader header;
header = (MessageHeader)seq.a(0);
d certificate;
certificate = (d)seq.a(1);
k data;
data = (k)seq.a(2);
if (optionEnabled) {
	if (data.e() != 0) {
		throw new InvalidBERException(errorText);
	}
}
byte[] dataBytes;
if (optionEnabled) {
	dataBytes = data.b();
} else {
	dataBytes = data.b();
}
return new SecureMessage(header, certificate, dataBytes);
}

	/**
	 * Creates a new decoder for this message type.
	 */
	public SecureMessageTemplate() {
		parser = new aa();
		parser.a((new MessageDecoder()));
		parser.a(d.c());
		parser.a(k.f());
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
