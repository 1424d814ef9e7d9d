/*
 * Envelope wraps a name, a UTC time and an optional INTEGER in an ASN.1 SEQUENCE that is built
 * once, in the constructor. The layout is chosen at that moment from EnvelopeDecoder's static
 * settings. When they are null the sequence is context, header, then the trailer if present.
 * Otherwise it is context and trailer only, and XmlNodeBase counters are reset. Encoding always
 * writes that prebuilt sequence, so changing settings later does not change an existing instance.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.xml.XmlNodeBase;

public class Envelope implements ASN1Value {

	private SEQUENCE encoder;
	private Name context;
	private UTCTime header;
	private INTEGER trailer;

	public Envelope(Name context, UTCTime header, INTEGER trailer) {
		super();
		// Settings are read once here, so the layout below is fixed for the life of this object.
		XmlNodeBase[] settings = EnvelopeDecoder.getSettings();
		this.context = context;
		this.header = header;
		this.trailer = trailer;

		encoder = new SEQUENCE();
		encoder.addElement(context);

		// With no settings the header is encoded and a null trailer is left out. For example,
		// passing (name, time, null) yields a two-element SEQUENCE.
		if (settings == null) {
			encoder.addElement(header);
			if (trailer != null)
				encoder.addElement(trailer);
		} else {
			// With settings present the header is not encoded, although getHeader still returns
			// it.
			encoder.addElement(trailer);
		}
		if (settings != null) {
			// Counters are replaced with a fresh four-slot array on every construction made while
			// settings are set.
			XmlNodeBase.setCounters(new int[4]);
		}
	}

	public UTCTime getHeader() {
		return header;
	}

	public Name getContext() {
		return context;
	}

	public INTEGER getTrailer() {
		return trailer;
	}

	/**
	 * SEQUENCE.TAG is used when encode is called without an explicit tag.
	 */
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
		// A caller-supplied tag replaces the SEQUENCE tag in the output, while the element
		// contents stay unchanged.
		encoder.encode(tag, output);
	}

	public static EnvelopeFactory getFactory() {
		return factory_;
	}

	private static EnvelopeFactory factory_ = new EnvelopeFactory();
}
