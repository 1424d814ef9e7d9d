/*
 * Decodes an Envelope from a BER SEQUENCE. A fixed template reads the header, the body as raw ANY,
 * the required time and the two optional context-tagged elements. The body is then re-decoded
 * according to its context tag, and the optional parts are unwrapped. The FlagDecoder state is
 * read before any nested decoding and may be changed at the end, so decoding one envelope alters
 * how later calls on these classes behave.
 */
package pl.com.galmelix.asn1.values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import pl.com.galmelix.xml.XmlNodeBase;

public class EnvelopeDecoder implements ASN1Template {
	/**
	 * Built once per decoder; the positions 0 to 4 added here are the indexes decode reads back
	 * with elementAt, so adding or reordering entries must be matched there.
	 */
	private SEQUENCE.Template templates;
	
	public EnvelopeDecoder() {
		templates = new SEQUENCE.Template();
		
		templates.addElement(new SingleNode());
		templates.addElement(new org.mozilla.jss.asn1.ANY.Template());
		templates.addElement(new GeneralizedTime.Template());

		templates.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new GeneralizedTime.Template()));
		templates.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(new org.mozilla.jss.pkix.cert.Extension.Template())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Envelope.getDefaultTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(Envelope.getDefaultTag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		// Optional elements that are absent come back as null at their positions, which the later
		// null checks rely on.
		SEQUENCE seq = (SEQUENCE)templates.decode(tag, stream);
		Envelope2 header = (Envelope2)seq.elementAt(0);
		boolean initialized = FlagDecoder.isInitialized();
		pl.com.galmelix.asn1.Item body = null;
		org.mozilla.jss.asn1.ANY bodyItem = (org.mozilla.jss.asn1.ANY)seq.elementAt(1);
		// the body type is chosen by the context tag; unknown tags leave it null
		// The body arrives as raw tagged content, so it is re-decoded from its own bytes: tag 0
		// gives a NullItem, 1 a CertificateEncoder and 2 a TrailerElement.
		if (bodyItem.getTag().getNum() == 0) {
			pl.com.galmelix.asn1.NullItem ext = (pl.com.galmelix.asn1.NullItem)pl.com.galmelix.asn1.NullItem.getDecoder().decode(bodyItem.getTag(), new ByteArrayInputStream(bodyItem.getEncoded()));
			body = ext;
		} else if (bodyItem.getTag().getNum() == 1) {
			CertificateEncoder empty = (CertificateEncoder)CertificateEncoder.getEmpty().decode(bodyItem.getTag(), new ByteArrayInputStream(bodyItem.getEncoded()));
			body = empty;
		} else if (bodyItem.getTag().getNum() == 2) {
			pl.com.galmelix.asn1.TrailerElement items = (pl.com.galmelix.asn1.TrailerElement)pl.com.galmelix.asn1.TrailerElement.getTemplate().decode(bodyItem.getTag(), new ByteArrayInputStream(bodyItem.getEncoded()));
			body = items;
		}

		GeneralizedTime subject = (GeneralizedTime)seq.elementAt(2);
		// The issuer is null when absent; otherwise its explicit wrapper is unwrapped.
		Envelope result = new Envelope(header, body, subject, (seq.elementAt(3) == null ? null : (GeneralizedTime)((EXPLICIT)seq.elementAt(3)).getContent()));
		// Present extensions are unwrapped from their [1] wrapper and attached; otherwise the
		// envelope keeps null extensions.
		if (seq.elementAt(4) != null) {
			result.setExtensions((SEQUENCE)((EXPLICIT)seq.elementAt(4)).getContent());
		}
		// Without an XML context the flag is left as it was. With one, the flag is set to the
		// opposite of the value read before decoding, so a flag read as initialized ends up not
		// initialized.
		if (XmlNodeBase.getContext() == null) {
			return result;
		}
		FlagDecoder.setInitialized(!initialized);
		return result;
	}
}
