/*
 * EnvelopeDecoder reads one BER value that is either an OCTET STRING or a record, using a CHOICE
 * template. It returns the chosen inner value rather than the CHOICE wrapper. It also holds the
 * static settings array that Envelope reads when building its layout. That array is shared by
 * every instance and every thread that uses these classes.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;

import pl.com.galmelix.xml.XmlNodeBase;

public class EnvelopeDecoder implements ASN1Template {

	private CHOICE.Template parser;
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
		// Alternatives are added in order, OCTET STRING first and the record template second. The
		// CHOICE picks whichever one matches the incoming tag.
		parser = new CHOICE.Template();
		parser.addElement(OCTET_STRING.getTemplate());

		parser.addElement(RecordTemplate.getTemplate());
	}

	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
		CHOICE choice = (CHOICE) parser.decode(is);
		// The CHOICE is unwrapped, so callers get either an OCTET_STRING or the record value
		// directly.
		return choice.getValue();
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream is)
			throws InvalidBERException, IOException {
		// An implicit tag passed by the caller is ignored, and the value is decoded by its own
		// tag.
		return decode(is);
	}

	@Override
	public boolean tagMatch(Tag tag) {
		// A tag matches when it matches either alternative.
		return parser.tagMatch(tag);
	}

	/**
	 * Setting this to non-null switches Envelope construction to its trailer-only layout.
	 */
	public static void setSettings(XmlNodeBase[] settings) {
		EnvelopeDecoder.settings = settings;
	}

	public static XmlNodeBase[] getSettings() {
		return settings;
	}
}
