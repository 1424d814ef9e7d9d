package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;

import pl.com.galmelix.xml.XmlNodeBase;

public class EnvelopeDecoder implements h {

	private r parser;
	private static XmlNodeBase[] settings;

	static {
		if (getSettings() != null) {
			setSettings(new XmlNodeBase[1]);
		}
	}

	/**
	 * Constructs a new instance.
	 */
	public EnvelopeDecoder() {
		parser = new r();
		parser.a(V.d());

		parser.a(RecordTemplate.getTemplate());
	}

	@Override
	public j a(InputStream is) throws InvalidBERException, IOException {
		q choice = (q) parser.a(is);
		return choice.a_4();
	}

	@Override
	public j a(ai tag, InputStream is)
			throws InvalidBERException, IOException {
		return a(is);
	}

	@Override
	public boolean a(ai tag) {
		return parser.a(tag);
	}

	public static void setSettings(XmlNodeBase[] settings) {
		EnvelopeDecoder.settings = settings;
	}

	public static XmlNodeBase[] getSettings() {
		return settings;
	}
}
