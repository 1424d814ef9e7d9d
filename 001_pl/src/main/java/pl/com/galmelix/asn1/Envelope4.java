/*
 * Represents an ASN.1 SEQUENCE of an AlgorithmIdentifier, an OCTET STRING and a TaggedPair. The
 * constructor builds that sequence once, and both encode methods write it out. The static block
 * derives typeName from a masked literal, sets the default tag to the universal SEQUENCE tag and
 * creates the shared EnvelopeTemplate3 that getTemplate returns and that decodes back into this
 * class.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class Envelope4 implements org.mozilla.jss.asn1.ASN1Value {
	private org.mozilla.jss.asn1.SEQUENCE sequence;
	private org.mozilla.jss.asn1.OCTET_STRING algorithm = null;
    private TaggedPair parameters = null;
		/**
		 * This initializer runs before the constructor body, which then replaces it with the key
		 * passed in.
		 */
		private AlgorithmIdentifier key = new AlgorithmIdentifier(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(typeName));
	private static final org.mozilla.jss.asn1.Tag tag;
	private static final pl.com.galmelix.asn1.EnvelopeTemplate3 template;
	private static final String typeName;
	public Envelope4(AlgorithmIdentifier key, org.mozilla.jss.asn1.OCTET_STRING algorithm, TaggedPair parameters) {
		this.algorithm = algorithm;
		this.parameters = parameters;
		this.key = key;
		// The sequence keeps the references given here. The setters below change only the fields,
		// so getters report the new values while encode still writes the ones from construction.
		sequence = new org.mozilla.jss.asn1.SEQUENCE();
		sequence.addElement(key);
		sequence.addElement(algorithm);
		sequence.addElement(parameters);
	}
	public org.mozilla.jss.asn1.OCTET_STRING getAlgorithm() {
		return algorithm;
	}
	public void setAlgorithm(org.mozilla.jss.asn1.OCTET_STRING algorithm) {
		this.algorithm = algorithm;
	}
    public TaggedPair getParameters() {
    	return parameters;
    }
    public void setParameters(TaggedPair parameters) {
    	this.parameters = parameters;
    }
    public AlgorithmIdentifier getKey() {
		return key;
	}
	public void setKey(AlgorithmIdentifier key) {
		this.key = key;
	}
	
	/**
	 * Implemented for <code>org.mozilla.jss.asn1.ASN1Value</code>
	 */
	 @Override
	 public void encode(java.io.OutputStream ostream) throws java.io.IOException {		
		sequence.encode(ostream); 
	}

	 @Override
	 public void encode(org.mozilla.jss.asn1.Tag tag, java.io.OutputStream ostream) throws java.io.IOException {
		// Writes the same elements under the caller's implicit tag instead of the universal
		// SEQUENCE tag.
		sequence.encode(tag, ostream);
	}
	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return tag;
	}
	public static EnvelopeTemplate3 getTemplate() {
		return template;
	}
	/**
	 * @return the default tag
	 */
	static org.mozilla.jss.asn1.Tag defaultTag() {
		return tag;
	}	
	static {
		// the type name is stored XOR-encoded and decoded here
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 31;
				break;
			case 1:
				mask = 44;
				break;
			case 2:
				mask = 7;
				break;
			case 3:
				mask = 125;
				break;
			case 4:
				mask = 85;
				break;
			case 5:
				mask = 28;
				break;
			default:
				mask = 114;
				break;
			}
			// Each char is XORed with 81 ^ mask, where mask cycles through seven values by i % 7,
			// so positions 0, 7 and 14 share one key. Since XOR undoes itself, the same step
			// restores the stored chars.
			chars[i] = (char) (chars[i] ^ (81 ^ mask));
			i++;
		} while (i < chars.length);
		// Interning lets equal strings share one instance.
		typeName = new String(chars).intern();
		// EnvelopeTemplate3 reads this through defaultTag() in tagMatch and decode.
		tag = org.mozilla.jss.asn1.SEQUENCE.TAG;
		template = new EnvelopeTemplate3();
	}
}
