/*
 * Holds a version INTEGER, a subject kept as raw ANY, a GeneralizedTime, a SEQUENCE of attributes
 * and an optional list of Extension signers, and writes them as a DER SEQUENCE.
 * VersionedRecordTemplate decodes instances: it turns the tagged choice it reads into the ANY
 * subject and sets version and signers only when they are present. encode writes the subject under
 * explicit [1], then the timestamp and attributes, then the signers under explicit [1] when the
 * list is non-empty. The signer helpers and encode branch on the shared DecodeState.mode.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.Extension;

public class VersionedRecord implements ASN1Value {

	static final Tag TAG = SEQUENCE.TAG;
	/**
	 * Public, static and not final. Every record left at the default shares this object, and
	 * VersionedRecordTemplate reads it as the decoding default when it is built.
	 */
	public static INTEGER DEFAULT_VERSION = new INTEGER(0L);
	/**
	 * New records share DEFAULT_VERSION until setVersion replaces it.
	 */
	private INTEGER version = DEFAULT_VERSION;
	private ANY subject;
	private GeneralizedTime timestamp;
	/**
	 * VersionedRecordTemplate decodes this position as a SEQUENCE OF over Envelope.getTemplate().
	 */
	private SEQUENCE attributes;
	private SEQUENCE signers;

	private static final VersionedRecordTemplate TEMPLATE = new VersionedRecordTemplate();

	public void setVersion(INTEGER version) {
		this.version = version;
	}

	public INTEGER getVersion() {
		return version;
	}

	public void setSubject(ANY subject) {
		this.subject = subject;
	}

	public ANY getSubject() {
		return this.subject;
	}

	public void setTimestamp(GeneralizedTime timestamp) {
		this.timestamp = timestamp;
	}

	public GeneralizedTime getTimestamp() {
		return this.timestamp;
	}

	public void setAttributes(SEQUENCE attributes) {
		this.attributes = attributes;
	}

	public SEQUENCE getAttributes() {
		return this.attributes;
	}

	/**
	 * With mode 0, 5 signers map to 1 and the result is true, while an empty list gives false.
	 */
	public boolean hasSigners() {
		int size;
		int mode = DecodeState.mode;
		size = this.signers.size();
		if (mode == 0) {
			size = (size > 0 ? 1 : 0);
		}
		return ((size & 1) != 0);
	}

	public SEQUENCE getSigners() {
		return this.signers;
	}

	public boolean containsType(OBJECT_IDENTIFIER type) {
		return (findSigner(type) != null);
	}

	/**
	 * Linear search for the first Extension whose extnId equals type. Returns null when nothing
	 * matches or the list is empty.
	 */
	public Extension findSigner(OBJECT_IDENTIFIER type) {
		int mode = DecodeState.mode;
		int i;
		int size = this.signers.size();
		for (i = 0; i < size; i++) {
			Extension item = (Extension) this.signers.elementAt(i);
			if (mode == 0) {
				if (type.equals(item.getExtnId())) {
					return item;
				}
			}
			if (mode != 0)
				break;
		}
		return null;
	}

	public void setSigners(SEQUENCE items) {
		requireNonNull(items);
		this.signers = items;
	}

	private void requireNonNull(Object items2) {
		if (items2 == null) {
			throw new NullPointerException();
		}
	}

	public void addSigner(Extension item) {
		this.signers.addElement(item);
	}

	/**
	 * The signer list starts empty rather than null, so hasSigners, findSigner and encode work
	 * without a prior call to setSigners.
	 */
	public VersionedRecord(ANY subject, GeneralizedTime timestamp, SEQUENCE attributes) {
		super();
		this.subject = subject;
		this.timestamp = timestamp;
		this.attributes = attributes;
		this.signers = new SEQUENCE();
	}

	public static VersionedRecordTemplate getTemplate() {
		return TEMPLATE;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	public void encode(Tag tag, OutputStream ostream) throws IOException {
		int mode = DecodeState.mode;
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(new EXPLICIT(new Tag(1L), subject));
		seq.addElement(this.timestamp);
		seq.addElement(this.attributes);

		// With mode 0 an empty signer list is left out, so the output matches a decoded record
		// whose optional element was missing.
		SEQUENCE v = this.signers;
		if (mode == 0) {
			if (v.size() > 0) {
				seq.addElement(new EXPLICIT(new Tag(1L), this.signers));
			}
			v = seq;
		}
		v.encode(tag, ostream);
	}

	public Tag getTag() {
		return TAG;
	}

}
