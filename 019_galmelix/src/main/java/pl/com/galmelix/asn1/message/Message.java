package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.asn1.uc;
import org.mozilla.jss.d.a.f;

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
public class Message implements j {
	static final gc tag = bc.e;

	private static final uc zero = new uc(0L);
	
	// version
	private uc version = zero;
	private e signature = null;
	private bc body;
	// extensions
	private bc extensions;
	
	private static final CrlBodyCodec
		registry = new CrlBodyCodec();
	
	/**Specifies the version of the message.
	 * 
	 * @param version
	 */
	public void setVersion(uc version) {
		this.version = version;
	}

	/**Retrieve the message version.
	 * 
	 * @return message version.
	 */
	public uc getVersion() {
		return version;
	}
	
	/**Specify a signature algorithm used to sign the message content.
	 * 
	 * @param signature - signature algorithm to use by signing.
	 */
	public void setSignature(e signature) {
		this.signature = signature;
	}

	/**Retrieve signature algorithm.
	 * 
	 * @return used signature algorithm
	 */
	public e getSignature() {
		return signature;
	}

	/**Retrieve a message body.
	 * 
	 * @return message body
	 */
	public bc getBody() {
		return body;
	}

	/**Specifies a body of the message.
	 * 
	 * @param body - sequence of entries
	 */
	public void setBody(bc body) {
		requireNonNull(body);
		this.body = body;
	}

	/**Inserts another one entry into the message body.
	 * 
	 * @param certSn - a reference to an entry
	 */
	public void addToBody(Attribute certSn) {
		body.a(certSn);
	}
	
	public boolean hasExtension(rb oid) {
		
		return findExtension(oid) != null;
	}
	
	/**Looks for a value on the list of extensions. The method
	 * returns null if searching fails.
	 * 
	 * @param oid
	 * @return an extension or null
	 */
	public f findExtension(rb oid) {
		int mode = DecodeState.mode;
		int cnt = extensions.a_3(), ix = 0;

		while (ix < cnt) {
			f item = (f) extensions.a(ix);
			
			if (mode == 0) {
				if (oid.equals(item.a_3())) return item;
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
	public void setExtensions(bc extns) {
		requireNonNull(extns);
		extensions = extns;
	}
	
	/**Inserts another one extension into message extensions.
	 * 
	 * @param extns - a reference to an entry
	 */
	public void addExtension(f extns) {
		extensions.a(extns);
	}
	
	/**Returns information about extension presence.
	 * 
	 * @return true if the message has been extended
	 */
	public boolean hasExtensions() {
		int count = extensions.a_3();
		if (DecodeState.mode == 0) {
			count = count > 0 ? 1 : 0;
		}
		return (count & 1) != 0;
	}
	
	/**Retrieves extension of the message.
	 * 
	 * @return an extension properties
	 */
	public bc getExtensions() {
		return extensions;
	}
	
	public static CrlBodyCodec getRegistry() {
		return registry;
	}
	
	static uc getZero() {
		return zero;
	}
	
	private void requireNonNull(Object obj) {
		if (obj == null) {
			throw new NullPointerException();
		}
	}
	
	public Message(bc body) {
		this.body = body;
		extensions = new bc();
	}
	
	public void a(OutputStream os) throws IOException {
		a(tag, os);
	}
	
	public void a(gc tag, OutputStream os)
			throws IOException {
		
		int mode = DecodeState.mode;
		bc payload = new bc();

		if (mode == 0) {
			if (version.compareTo(zero) != 0)
				payload.a(new ib(versionTag, version));
		}

		if (mode == 0) {
			if (signature != null)
				payload.a(new ib(signatureTag, signature));

			payload.a(body);
		}

		bc temp = extensions;

		if (mode == 0) {
			if (temp.a_3() > 0)
				payload.a(new ib(extensTag, extensions));
			temp = payload;
		}

		temp.a(tag, os);
	}
	
	@Override
	public gc a() {
		return tag;
	}
	
	final private static gc versionTag = new gc(0);
	final private static gc signatureTag = new gc(1);
	final private static gc extensTag = new gc(2);
}
