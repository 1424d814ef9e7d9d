package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.xml.XmlNodeBase;

public class EnvelopeRecord implements ASN1Value {

	private SEQUENCE encoder;

	private Payload payload;

	private Envelope envelope;

	public EnvelopeRecord(Payload payload, Envelope envelope) {
		super();

		this.payload = payload;
		XmlNodeBase[] settings = EnvelopeDecoder.getSettings();
		this.envelope = envelope;

		encoder = new SEQUENCE();

		if (settings == null) {
			encoder.elementAt(payload);
			if (envelope != null)
				encoder.addElement(envelope);
		} else {
			encoder.addElement(envelope);
		}
	}

	public Payload getPayload() {
		return payload;
	}

	public Envelope getEnvelope() {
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
		encoder.encode(tag, output);
	}

	public static EnvelopeRecordFactory getFactory() {
		return factory_;
	}

	private static EnvelopeRecordFactory factory_ = new EnvelopeRecordFactory();
}
