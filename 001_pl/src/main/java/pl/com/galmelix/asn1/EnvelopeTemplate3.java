/*
 * Decodes a SEQUENCE into an Envelope4. The template reads, in order, an AlgorithmIdentifier that
 * has a default value, an OCTET STRING and an optional TaggedPair. Matching and the no-tag decode
 * both use Envelope4's default tag, the universal SEQUENCE tag. typeName comes from a masked
 * literal decoded in the static block.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class EnvelopeTemplate3 implements org.mozilla.jss.asn1.ASN1Template{
		private org.mozilla.jss.asn1.SEQUENCE.Template sequence;
	private static final String typeName;
	public EnvelopeTemplate3() {
		sequence = new org.mozilla.jss.asn1.SEQUENCE.Template();
		// The second argument is the value used when the encoding leaves out the first element; it
		// is built from this class's own typeName.
		sequence.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate(), new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(typeName)));
		sequence.addElement(org.mozilla.jss.asn1.OCTET_STRING.getTemplate());
		// When the TaggedPair is absent, element 2 is null, and the envelope is built with null
		// parameters.
		sequence.addOptionalElement(pl.com.galmelix.asn1.TaggedPair.getDecoder());
	}
	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
			return Envelope4.defaultTag().equals(tag);
	}
	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
		return decode(Envelope4.defaultTag(), istream);
		}
	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag, java.io.InputStream istream)  throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
		org.mozilla.jss.asn1.SEQUENCE seq =	(org.mozilla.jss.asn1.SEQUENCE) sequence.decode(tag, istream);		
		// These casts rely on the element order added in the constructor: 0 AlgorithmIdentifier, 1
		// OCTET STRING, 2 TaggedPair.
		return new Envelope4((AlgorithmIdentifier) seq.elementAt(0),(org.mozilla.jss.asn1.OCTET_STRING) seq.elementAt(1),(TaggedPair) seq.elementAt(2));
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
			// Same reversible XOR scheme as Envelope4, with 118 and its own seven masks.
			chars[i] = (char) (chars[i] ^ (118 ^ mask));
			i++;
		} while (i < chars.length);
		typeName = new String(chars).intern();
	}

}
