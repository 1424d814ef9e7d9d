package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.asn1.values.Envelope;

/**
 * Template of {@link CertificateInfo} (in no part; written as 006's {@code values.CertificateDecoder}, the template
 * of its twin {@code values.CertificateInfo}): the optional version, the responder id by name [1] or by key [2],
 * the time, the responses and the optional extensions.
 */
public class Environment implements ASN1Template {

	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	public Environment() {
		// The order of these elements fixes the indexes decode reads: 0 version, 1 responder id, 2
		// time, 3 responses, 4 extensions.
		decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()));
		// ANY accepts either tagged responder id, and decode chooses its type by the tag number.
		decoder.addElement(new ANY.Template());
		decoder.addElement(new GeneralizedTime.Template());
		decoder.addElement(new SEQUENCE.OF_Template(Envelope.getDecoder()));
		decoder.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(Extension.getTemplate())));
	}

	public boolean tagMatch(Tag tag) {
		return CertificateInfo.getDefaultTag().equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(CertificateInfo.getDefaultTag(), stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// When the [0] version is absent, the default version is kept.
		INTEGER version = CertificateInfo.getDefaultVersion();
		EXPLICIT versionNode = (EXPLICIT) seq.elementAt(0);
		if (versionNode != null) {
			version = (INTEGER) versionNode.getContent();
		}
		Envelope2 name = null;
		ANY nameNode = (ANY) seq.elementAt(1);
		// Tag 1 decodes the id by name and tag 2 by key; any other tag number leaves name null.
		if (nameNode.getTag().getNum() == 1) {
			// Decoded again from the ANY's full encoding, under its own tag.
			name = (ChunkElement) ChunkElement.getTemplate().decode(nameNode.getTag(),
					new ByteArrayInputStream(nameNode.getEncoded()));
		} else if (nameNode.getTag().getNum() == 2) {
			name = (HeaderElement) HeaderElement.getTemplate().decode(nameNode.getTag(),
					new ByteArrayInputStream(nameNode.getEncoded()));
		}
		SEQUENCE responseNode = (SEQUENCE) seq.elementAt(3);
		Envelope[] responses = new Envelope[responseNode.size()];
		for (int i = 0; i < responses.length; i++) {
			responses[i] = (Envelope) responseNode.elementAt(i);
		}
		// Stays null, not empty, when the [1] extensions field is absent.
		Extension[] extensions = null;
		EXPLICIT extensionNode = (EXPLICIT) seq.elementAt(4);
		if (extensionNode != null) {
			SEQUENCE list = (SEQUENCE) extensionNode.getContent();
			extensions = new Extension[list.size()];
			for (int i = 0; i < extensions.length; i++) {
				extensions[i] = (Extension) list.elementAt(i);
			}
		}
		return new CertificateInfo(version, name, (GeneralizedTime) seq.elementAt(2), responses, extensions);
	}
}
