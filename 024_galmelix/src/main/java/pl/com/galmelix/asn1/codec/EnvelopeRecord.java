/*
 * EnvelopeRecord pairs a ChoiceValue payload with an optional EnvelopeSequence in a SEQUENCE that
 * is built once, in the constructor. When UriNodes.getNodes() returns null, the encoding is
 * payload then envelope, and the envelope is omitted if it is null. Otherwise only the envelope is
 * encoded. Both parts are always kept for the getters, and encoding writes the prebuilt sequence.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.types.ChoiceValue;
import pl.com.galmelix.asn1.types.EnvelopeSequence;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.uri.UriNodes;

public class EnvelopeRecord implements ASN1Value {

	private SEQUENCE encoder;

	private ChoiceValue payload;

	private EnvelopeSequence envelope;

	public EnvelopeRecord(ChoiceValue payload, EnvelopeSequence envelope) {
		super();

		this.payload = payload;
		// The node list is read once, so later changes to UriNodes do not affect this record's
		// encoding.
		XmlNodeBase[] settings = UriNodes.getNodes();
		this.envelope = envelope;

		encoder = new SEQUENCE();

		if (settings == null) {
			encoder.addElement(payload);
			if (envelope != null)
				encoder.addElement(envelope);
		} else {
			// In this branch the payload is not encoded, although getPayload still returns it.
			encoder.addElement(envelope);
		}
	}

	public ChoiceValue getPayload() {
		return payload;
	}

	public EnvelopeSequence getEnvelope() {
		return envelope;
	}

	static Tag defaultTag = SEQUENCE.TAG;

	@Override
	public Tag getTag() {
		return defaultTag;
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		encode(defaultTag, os);
	}

	@Override
	public void encode(Tag tag, OutputStream output) throws IOException {
		// Delegates to the SEQUENCE, so an explicit tag replaces only the outer tag.
		encoder.encode(tag, output);
	}

	public static EnvelopeRecordFactory getFactory() {
		return factory_;
	}

	private static EnvelopeRecordFactory factory_ = new EnvelopeRecordFactory();
}
