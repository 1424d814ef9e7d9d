package pl.com.galmelix.asn12;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.d.signed.TimeRange;

public class SignedPayload implements ASN1Value {

	private SEQUENCE encoder;
	private SEQUENCE cert;
	private TimeRange notBefore;
	private TimeRange notAfter;

	public static final Tag ID = SEQUENCE.TAG;
	
	public SignedPayload(SEQUENCE cert, TimeRange notBefore, TimeRange notAfter) {
		int[] flags = ValidityTemplate.getFlags();
		this.cert = cert;
		this.notBefore = notBefore;
		this.notAfter = notAfter;
		encoder = new SEQUENCE();
		encoder.addElement(cert);
		TimeRange next = notBefore;
		if (flags == null) {
			if (next != null) encoder.addElement(new Tag(0L), notBefore);
			next = notAfter;
		}
		if (next != null) encoder.addElement(new Tag(1L), notAfter);
	}
	
	@Override
	public void encode(OutputStream output) throws IOException {
		encoder.encode(output);
	}

	@Override
	public void encode(Tag id, OutputStream output) throws IOException {
		encoder.encode(id, output);
	}

	@Override
	public Tag getTag() {
		return ID;
	}
	
	public SEQUENCE getCert() {
		return cert;
	}

	public TimeRange getNotBefore() {
		return notBefore;
	}

	public TimeRange getNotAfter() {
		return notAfter;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		int[] flags = ValidityTemplate.getFlags();
		b.append(SignedPayload.strings[3]);
		if (flags == null) {
			if (cert != null) b.append(SignedPayload.strings[6]).append(cert).append(SignedPayload.strings[5]);
		}
		TimeRange next = notBefore;
		if (flags == null) {
			if (notBefore != null) b.append(SignedPayload.strings[4]).append(notBefore).append(SignedPayload.strings[0]);
			next = notAfter;
		}
		if (next != null) b.append(SignedPayload.strings[1]).append(notAfter);
		b.append(SignedPayload.strings[2]);

		return b.toString();
	}

	private static final String[] strings;

	// Decodes the string table: two packed blocks, each with its own key.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String v = "";
		int in = v.length();
		char ch = '\u0002';
		int i = -1;
		int st = 94;
		int jj = -1;
		sw: for (;;)  {
			i++;
			String str = v.substring(i, i + ch);
			int st2 = jj;
			char[] exc = str.toCharArray();
			int m = exc.length;
			int c = 0;
			boolean next = m > 1;
			int st3 = st;
			for (;;) {
				if (next) {
					if (m <= c) {
						String newStr = new String(exc).intern();
						decoded[count++] = newStr;
						switch (st2) {
						case 0:
							if ((i += ch) < in) {
								ch = v.charAt(i);
								continue sw;
							}
							break sw;
						default:
							if ((i += ch) < in) {
								ch = v.charAt(i);
								continue sw;
							}

							v = "";
							in = v.length();
							ch = '\u0002';
							i = -1;
							st = 77;
							jj = 0;
							continue sw;
						}
					}
					next = false;
					continue;
				}
				char ch2 = exc[c];
				
				int ch3 = 6;
				
				switch (c % 7) {
				case 0:
					ch3 = 61;
					break;
				case 1:
					ch3 = 49;
					break;
				case 2:
					ch3 = 95;
					break;
				case 3:
					ch3 = 110;
					break;
				case 4:
					ch3 = 37;
					break;
				case 5:
					ch3 = 3;
				}
				exc[c] = (char) (ch2 ^ (st3 ^ ch3));
				c++;
				if (st != 0) {
					next = true;
					continue;
				}
				st3 = st;
				c = st;
			}
		}
		strings = decoded;
	}
}
