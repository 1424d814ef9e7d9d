package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.Extension;

/**This class is a structure holding a body of entries together
 * with an optional version, signature algorithm and extensions.
 * 
 * <pre>
 * {@literal ::=} SEQUENCE {
 * 		version [0] EXPLICIT Version DEFAULT 0, 
 * 		signature [1] EXPLICIT AlgorithmIdentifier OPTIONAL, 
 * 		body SEQUENCE, 
 * 		extensions [2] EXPLICIT Extensions OPTIONAL }
 * 
 * Version {@literal ::=} INTEGER
 * 
 * Extensions {@literal ::=} SEQUENCE of Extension
 * </pre>
 */
public class Message implements ASN1Value {
	static final Tag tag = SEQUENCE.TAG;

	private static final INTEGER zero = new INTEGER(0L);
	
	// version
	private INTEGER version = zero;
	private ANY signature = null;
	private SEQUENCE body;
	// extensions
	private SEQUENCE extensions;
	
	private static final CrlBodyCodec
		registry = new CrlBodyCodec();
	
	/**Specifies the version of the message.
	 * 
	 * @param version
	 */
	public void setVersion(INTEGER version) {
		this.version = version;
	}

	/**Retrieve the message version.
	 * 
	 * @return message version.
	 */
	public INTEGER getVersion() {
		return version;
	}
	
	/**Specify a signature algorithm used to sign the message content.
	 * 
	 * @param signature - signature algorithm to use by signing.
	 */
	public void setSignature(ANY signature) {
		this.signature = signature;
	}

	/**Retrieve signature algorithm.
	 * 
	 * @return used signature algorithm
	 */
	public ANY getSignature() {
		return signature;
	}

	/**Retrieve a message body.
	 * 
	 * @return message body
	 */
	public SEQUENCE getBody() {
		return body;
	}

	/**Specifies a body of the message.
	 * 
	 * @param body - sequence of entries
	 */
	public void setBody(SEQUENCE body) {
		requireNonNull(body);
		this.body = body;
	}

	/**Inserts another one entry into the message body.
	 * 
	 * @param certSn - a reference to an entry
	 */
	public void addToBody(Attribute certSn) {
		body.addElement(certSn);
	}
	
	public boolean hasExtension(OBJECT_IDENTIFIER oid) {
		
		return findExtension(oid) != null;
	}
	
	/**Looks for a value on the list of extensions. The method
	 * returns null if searching fails.
	 * 
	 * @param oid
	 * @return an extension or null
	 */
	public Extension findExtension(OBJECT_IDENTIFIER oid) {
		int mode = DecodeState.mode;
		int cnt = extensions.size(), ix = 0;

		while (ix < cnt) {
			Extension item = (Extension) extensions.elementAt(ix);
			
			if (mode == 0) {
				if (oid.equals(item.getExtnId())) return item;
				ix++;
			}
			
			if (mode != 0) {
				break;
			}
		}
		
		return null;
	}
	
	/**Sets extensions of the message.
	 * 
	 * @param extns - list of all extension 
	 * 
	 * @see #addExtension(f)
	 */
	public void setExtensions(SEQUENCE extns) {
		requireNonNull(extns);
		extensions = extns;
	}
	
	/**Inserts another one extension into message extensions.
	 * 
	 * @param extns - a reference to an entry
	 */
	public void addExtension(Extension extns) {
		extensions.addElement(extns);
	}
	
	/**Returns information about extension presence.
	 * 
	 * @return true if the message has been extended
	 */
	public boolean hasExtensions() {
		int count = extensions.size();
		if (DecodeState.mode == 0) {
			count = count > 0 ? 1 : 0;
		}
		return (count & 1) != 0;
	}
	
	/**Retrieves extension of the message.
	 * 
	 * @return an extension properties
	 */
	public SEQUENCE getExtensions() {
		return extensions;
	}
	
	public static CrlBodyCodec getRegistry() {
		return registry;
	}
	
	static INTEGER getZero() {
		return zero;
	}
	
	private void requireNonNull(Object obj) {
		if (obj == null) {
			throw new NullPointerException();
		}
	}
	
	public Message(SEQUENCE body) {
		this.body = body;
		extensions = new SEQUENCE();
	}
	
	public void encode(OutputStream os) throws IOException {
		encode(tag, os);
	}
	
	public void encode(Tag tag, OutputStream os)
			throws IOException {
		
		int mode = DecodeState.mode;
		SEQUENCE payload = new SEQUENCE();

		if (mode == 0) {
			if (version.compareTo(zero) != 0)
				payload.addElement(new EXPLICIT(versionTag, version));
		}

		if (mode == 0) {
			if (signature != null)
				payload.addElement(new EXPLICIT(signatureTag, signature));

			payload.addElement(body);
		}

		SEQUENCE temp = extensions;

		if (mode == 0) {
			if (temp.size() > 0)
				payload.addElement(new EXPLICIT(extensTag, extensions));
			temp = payload;
		}

		temp.encode(tag, os);
	}
	
	@Override
	public Tag getTag() {
		return tag;
	}
	
	final private static Tag versionTag = new Tag(0);
	final private static Tag signatureTag = new Tag(1);
	final private static Tag extensTag = new Tag(2);
}
