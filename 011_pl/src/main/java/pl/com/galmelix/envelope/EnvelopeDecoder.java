package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class EnvelopeDecoder implements org.mozilla.jss.asn1.h {
	private aa registry = new aa();

	public EnvelopeDecoder() {
		registry.a(new RecordDecoder());
		registry.a(org.mozilla.jss.d.c.d.c());
		registry.a(org.mozilla.jss.asn1.k.f());
	}

	@Override
	public boolean a(ai t) {
		return Envelope.getTag().equals(t);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream in) 
			throws InvalidBERException, IOException {
		return a(Envelope.getTag(), in);
	}

	@Override
	public org.mozilla.jss.asn1.j a(ai t, InputStream in) 
			throws InvalidBERException, IOException {
		ad s = (ad) registry.a(t, in);
		Document2 document = (Document2) s.a(0);
		org.mozilla.jss.asn1.k content = 
				(org.mozilla.jss.asn1.k) s.a(2);
		if (content.e() != 0) throw new InvalidBERException(errorMessage); 
		byte[] data = ((org.mozilla.jss.asn1.k) s.a(2)).b();
		return new Envelope(document, 
				(org.mozilla.jss.d.c.d) s.a(1), data);
	}

	private static final String errorMessage = unmask("", 39);

	// Unmasks a string constant.
	private static String unmask(String masked, int key) {
		char[] chars = masked.toCharArray();
		int index = 0;
		do {
			int salt;
			switch (index % 7) {
				case 0:
					salt = 104;
					break;
				case 1:
					salt = 70;
					break;
				case 2:
					salt = 75;
					break;
				case 3:
					salt = 30;
					break;
				case 4:
					salt = 105;
					break;
				case 5:
					salt = 81;
					break;
				default:
					salt = 29;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ salt));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
