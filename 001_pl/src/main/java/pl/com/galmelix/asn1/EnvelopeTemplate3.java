package pl.com.galmelix.asn1;

import org.mozilla.jss.d.c.d;

public class EnvelopeTemplate3 implements org.mozilla.jss.asn1.h{
		private org.mozilla.jss.asn1.X sequence;
	private static final String typeName;
	public EnvelopeTemplate3() {
		sequence = new org.mozilla.jss.asn1.X();
		sequence.a(org.mozilla.jss.d.c.d.c(), new org.mozilla.jss.d.c.d(new org.mozilla.jss.asn1.R(typeName)));
		sequence.a(org.mozilla.jss.asn1.T.d());
		sequence.b(pl.com.galmelix.asn1.TaggedPair.getDecoder());
	}
	@Override
	public boolean a(org.mozilla.jss.asn1.af tag) {
			return Envelope4.defaultTag().equals(tag);
	}
	@Override
	public org.mozilla.jss.asn1.j a(java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
		return a(Envelope4.defaultTag(), istream);
		}
	@Override
	public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.af tag, java.io.InputStream istream)  throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
		org.mozilla.jss.asn1.aa seq =	(org.mozilla.jss.asn1.aa) sequence.a(tag, istream);		
		return new Envelope4((d) seq.a(0),(org.mozilla.jss.asn1.T) seq.a(1),(TaggedPair) seq.a(2));
	}

	static {
		// the type name is stored XOR-encoded and decoded here
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 81;
				break;
			case 1:
				mask = 74;
				break;
			case 2:
				mask = 39;
				break;
			case 3:
				mask = 87;
				break;
			case 4:
				mask = 60;
				break;
			case 5:
				mask = 104;
				break;
			default:
				mask = 57;
				break;
			}
			chars[i] = (char) (chars[i] ^ (118 ^ mask));
			i++;
		} while (i < chars.length);
		typeName = new String(chars).intern();
	}

}
