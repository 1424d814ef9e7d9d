package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.l;

import pl.com.galmelix.xml.XmlNodeBase;

public class Envelope implements j {

	private ad encoder;
	private l context;
	private ao header;
	private ay trailer;

	public Envelope(l context, ao header, ay trailer) {
		super();
		XmlNodeBase[] settings = EnvelopeDecoder.getSettings();
		this.context = context;
		this.header = header;
		this.trailer = trailer;

		encoder = new ad();
		encoder.a(context);

		if (settings == null) {
			encoder.a(header);
			if (trailer != null)
				encoder.a(trailer);
		} else {
			encoder.a(trailer);
		}
		if (settings != null) {
			XmlNodeBase.setCounters(new int[4]);
		}
	}

	public ao getHeader() {
		return header;
	}

	public l getContext() {
		return context;
	}

	public ay getTrailer() {
		return trailer;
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

	public static EnvelopeFactory getFactory() {
		return factory_;
	}

	private static EnvelopeFactory factory_ = new EnvelopeFactory();
}
