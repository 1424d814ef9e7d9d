/*
 * Encodes an AlgorithmIdentifier followed by an OCTET STRING as a SEQUENCE; both parts are stored,
 * but no getter exposes them.
 */
package pl.com.galmelix.asn1.sequence;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;

public class TaggedPairSequence implements ASN1Value {

	/**
	 * Created at declaration so the constructor can append to it right away.
	 */
	private SEQUENCE value = new SEQUENCE();
	private AlgorithmIdentifier key;
	private OCTET_STRING kind;
	static Tag tag = SEQUENCE.TAG;
	private static TaggedPairSequenceTemplate template = new TaggedPairSequenceTemplate();

	public TaggedPairSequence(AlgorithmIdentifier key, OCTET_STRING kind) {
        // The append order, identifier then octets, fixes the encoded order; no null checks are
        // made.
        value.addElement(key);
        this.key = key;
        value.addElement(kind);
        this.kind = kind;
	}

	public Tag getTag() {
		return tag;
	}

	public void encode(OutputStream stream) throws IOException {
		encode(tag, stream);
	}

	public void encode(Tag tag, OutputStream stream) throws IOException {
		value.encode(tag, stream);
	}

	public static TaggedPairSequenceTemplate getTemplate() {
		return template;
	}

}
