package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * A response as {@link BerDecoder} reads it: its status code and, under an explicit [0], the typed
 * response bytes. Written from its callers (the decoder and the local store; no part holds it).
 */
public class DecodedEntry implements ASN1Value {

	/**
	 * The tag is the plain SEQUENCE tag; encode(tag, out) lets a caller write under another.
	 */
	private static final Tag TAG = SEQUENCE.TAG;
	/**
	 * One decoder instance is returned to every caller of getTemplate.
	 */
	private static final BerDecoder TEMPLATE = new BerDecoder();

	private final ReasonCode status;
	private final NameValuePair responseBytes;

	public DecodedEntry(ReasonCode status, NameValuePair responseBytes) {
		this.status = status;
		this.responseBytes = responseBytes;
	}

	public NameValuePair getResponseBytes() {
		return responseBytes;
	}

	public static BerDecoder getTemplate() {
		return TEMPLATE;
	}

	static Tag getDefaultTag() {
		return TAG;
	}

	public Tag getTag() {
		return TAG;
	}

	public void encode(OutputStream out) throws IOException {
		encode(TAG, out);
	}

	public void encode(Tag tag, OutputStream out) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(status);
		// The response bytes are optional. When they are null, the sequence holds only the status
		// and no [0] is written.
		if (responseBytes != null) {
			// An explicit [0] wraps the pair with its own tag kept inside, rather than replacing
			// that tag.
			seq.addElement(new EXPLICIT(new Tag(0L), responseBytes));
		}
		seq.encode(tag, out);
	}
}
