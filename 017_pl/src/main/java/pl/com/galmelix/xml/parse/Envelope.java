/*
 * Abstract base for an element with an optional token attribute, three Subject, Issuer and Serial
 * children, optional ValueElement2 and ValidTo children and an optional BinaryResource payload,
 * all set through setters. encode writes them in that order into one XmlWriter named by headTag,
 * reading SignerBase.dirty once; with the flag set, only the payload and the final tag are
 * written.
 */
package pl.com.galmelix.xml.parse;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidTo;

public abstract class Envelope extends  XmlNodeHolder {

	public static final String elementName = decode("");

	public static final String namespaceUri = decode("");
	
	/**
	 * A single string that encode uses as the attribute name for token.
	 */
	private static final String lookupStrings = decode("");
	
	private String token = null; 
	
	private Subject identity = null;
	
	private Issuer signature = null;
	
	private Serial digest = null;

	private BinaryResource payload = null;
	
	private ValueElement2 trailer = null;
	
	private ValidTo options = null;
	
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

	public Issuer getSignature() {
		return signature;
	}

	public void setSignature(Issuer signature) {
		this.signature = signature;
	}

	public Serial getDigest() {
		return digest;
	}

	public void setDigest(Serial digest) {
		this.digest = digest;
	}

	public Subject getIdentity() {
		return identity;
	}

	public void setIdentity(Subject identity) {
		this.identity = identity;
	}

	public ValueElement2 getTrailer() {
		return trailer;
	}

	public void setTrailer(ValueElement2 value) {
		this.trailer = value;
	}
	
	public ValidTo getOptions() {
		return options;
	}

	public void setOptions(ValidTo options) {
		this.options = options;
	}

	/**
	 * headTag names the writer and is passed to every child encoder; prefix is written first
	 * through writeIndented and again through writeOpenTag at the end.
	 */
	public byte[] encode(String prefix, String headTag, String encoding) {
				
		boolean dirty_copy = SignerBase.dirty;
		
		XmlWriter wr = new XmlWriter(headTag, encoding);
		wr.writeIndented(prefix);
		
		// The token attribute is added only when token is non-null.
		if (!dirty_copy)
		if (this.token != null)
			wr.writeAttribute(lookupStrings, this.token);
				
		// identity, signature and digest are dereferenced without null checks, so all three must
		// be set before encode when dirty is false.
		if (!dirty_copy) {
		    wr.writeBlankLine(active);
		    
		    wr.writeRawBytes(identity.encodeXML(headTag, encoding));
		    wr.writeRawBytes(signature.encodeXML(headTag, encoding));    
		    wr.writeRawBytes(digest.encodeXML(headTag, encoding));
		}
		
		// trailer and options are optional and are written only when present and dirty is false.
		if (!dirty_copy)
		if (this.trailer != null)
			wr.writeRawBytes(
					this.trailer.encode(headTag, encoding));
		
		if (!dirty_copy)
		if (this.options != null)
			wr.writeRawBytes(
					this.options.encodeXML(headTag, encoding));
		
		// payload is written whether or not dirty is set, as the last child.
		if (this.payload != null)
			wr.writeRawBytes(
					this.payload.serialize(headTag, encoding));
		
		wr.writeOpenTag(prefix);
		
		return wr.getOutput();		
	}

}
