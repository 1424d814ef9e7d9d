package pl.com.galmelix.asn1;

import org.mozilla.jss.d.c.d;

public class Envelope4 implements org.mozilla.jss.asn1.j {
	private org.mozilla.jss.asn1.aa sequence;
	private org.mozilla.jss.asn1.T algorithm = null;
    private TaggedPair parameters = null;
		private d key = new d(new org.mozilla.jss.asn1.R(typeName));
	private static final org.mozilla.jss.asn1.af tag;
	private static final pl.com.galmelix.asn1.EnvelopeTemplate3 template;
	private static final String typeName;
	public Envelope4(d key, org.mozilla.jss.asn1.T algorithm, TaggedPair parameters) {
		this.algorithm = algorithm;
		this.parameters = parameters;
		this.key = key;
		sequence = new org.mozilla.jss.asn1.aa();
		sequence.a(key);
		sequence.a(algorithm);
		sequence.a(parameters);
	}
	public org.mozilla.jss.asn1.T getAlgorithm() {
		return algorithm;
	}
	public void setAlgorithm(org.mozilla.jss.asn1.T algorithm) {
		this.algorithm = algorithm;
	}
    public TaggedPair getParameters() {
    	return parameters;
    }
    public void setParameters(TaggedPair parameters) {
    	this.parameters = parameters;
    }
    public d getKey() {
		return key;
	}
	public void setKey(d key) {
		this.key = key;
	}
	
	/**
	 * Implemented for <code>org.mozilla.jss.asn1.j</code>
	 */
	 @Override
	 public void a(java.io.OutputStream ostream) throws java.io.IOException {		
		sequence.a(ostream); 
	}

	 @Override
	 public void a(org.mozilla.jss.asn1.af tag, java.io.OutputStream ostream) throws java.io.IOException {
		sequence.a(tag, ostream);
	}
	@Override
	public org.mozilla.jss.asn1.af a_3() {
		return tag;
	}
	public static EnvelopeTemplate3 getTemplate() {
		return template;
	}
	/**
	 * @return the default tag
	 */
	static org.mozilla.jss.asn1.af defaultTag() {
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
			chars[i] = (char) (chars[i] ^ (81 ^ mask));
			i++;
		} while (i < chars.length);
		typeName = new String(chars).intern();
		tag = org.mozilla.jss.asn1.aa.d;
		template = new EnvelopeTemplate3();
	}
}
