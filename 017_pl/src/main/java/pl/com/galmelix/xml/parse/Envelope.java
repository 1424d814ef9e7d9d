package pl.com.galmelix.xml.parse;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.SignerBase;

public abstract class Envelope extends  XmlNodeHolder {

	public static final String elementName = decode("");

	public static final String namespaceUri = decode("");
	
	private static final String lookupStrings = decode("");
	
	private String token = null; 
	
	private IdNode identity = null;
	
	private ValueNode2 signature = null;
	
	private BodyNode digest = null;

	private BinaryResource payload = null;
	
	private ValueElement2 trailer = null;
	
	private OptionNode options = null;
	
	// Constant strings are stored masked with a repeating five-value XOR key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 54;
				break;
			case 1:
				key = 10;
				break;
			case 2:
				key = 18;
				break;
			case 3:
				key = 15;
				break;
			default:
				key = 14;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public BinaryResource getPayload() {
		return payload;
	}

	public void setPayload(BinaryResource payload) {
		this.payload = payload;
	}

	public ValueNode2 getSignature() {
		return signature;
	}

	public void setSignature(ValueNode2 signature) {
		this.signature = signature;
	}

	public BodyNode getDigest() {
		return digest;
	}

	public void setDigest(BodyNode digest) {
		this.digest = digest;
	}

	public IdNode getIdentity() {
		return identity;
	}

	public void setIdentity(IdNode identity) {
		this.identity = identity;
	}

	public ValueElement2 getTrailer() {
		return trailer;
	}

	public void setTrailer(ValueElement2 value) {
		this.trailer = value;
	}
	
	public OptionNode getOptions() {
		return options;
	}

	public void setOptions(OptionNode options) {
		this.options = options;
	}

	public byte[] encode(String prefix, String headTag, String encoding) {
				
		boolean dirty_copy = SignerBase.dirty;
		
		XmlWriter wr = new XmlWriter(headTag, encoding);
		wr.writeIndented(prefix);
		
		if (!dirty_copy)
		if (this.token != null)
			wr.writeAttribute(lookupStrings, this.token);
				
		if (!dirty_copy) {
		    wr.writeIndent(attributes);
		    
		    wr.writeRawBytes(identity.encode(headTag, encoding));
		    wr.writeRawBytes(signature.encode(headTag, encoding));    
		    wr.writeRawBytes(digest.encode(headTag, encoding));
		}
		
		if (!dirty_copy)
		if (this.trailer != null)
			wr.writeRawBytes(
					this.trailer.encode(headTag, encoding));
		
		if (!dirty_copy)
		if (this.options != null)
			wr.writeRawBytes(
					this.options.encode(headTag, encoding));
		
		if (this.payload != null)
			wr.writeRawBytes(
					this.payload.encode(headTag, encoding));
		
		wr.writeOpenTag(prefix);
		
		return wr.toBytes();		
	}

}
