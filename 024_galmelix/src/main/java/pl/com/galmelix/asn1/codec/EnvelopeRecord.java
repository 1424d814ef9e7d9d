package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.xml.XmlNodeBase;

public class EnvelopeRecord implements j {

	private ad encoder;

	private Payload payload;

	private Envelope envelope;

	public EnvelopeRecord(Payload payload, Envelope envelope) {
		super();

		this.payload = payload;
		XmlNodeBase[] settings = EnvelopeDecoder.getSettings();
		this.envelope = envelope;

		encoder = new ad();

		if (settings == null) {
			encoder.a(payload);
			if (envelope != null)
				encoder.a(envelope);
		} else {
			encoder.a(envelope);
		}
	}

	public Payload getPayload() {
		return payload;
	}

	public Envelope getEnvelope() {
		return envelope;
	}

	static ai defaultTag = ad.e;

	@Override
	public ai a_3() {
		return defaultTag;
	}

	@Override
	public void a(OutputStream os) throws IOException {
		a(defaultTag, os);
	}

	@Override
	public void a(ai tag, OutputStream output) throws IOException {
		encoder.a(tag, output);
	}

	public static EnvelopeRecordFactory getFactory() {
		return factory_;
	}

	private static EnvelopeRecordFactory factory_ = new EnvelopeRecordFactory();
}
