/*
 * Decodes a DER SEQUENCE into a SignedHeader. The SEQUENCE holds an optional explicit [0] INTEGER
 * version, a raw element whose tag number picks LinkWrapper or TaggedWrapper, a GeneralizedTime, a
 * list of CertificateInfo entries and an optional explicit [1] list of certificate extensions. The
 * template is built once per instance and reused for each decode, and SignedHeader keeps one
 * shared instance. Each decode reads the String from ReportDecoder.getMode(), and whether it is
 * null changes how absent or empty fields come out.
 */
package pl.com.galmelix.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.xml.XmlFlag;

public class EnvelopeDecoder implements org.mozilla.jss.asn1.ASN1Template {
	/**
	 * Fixed element order: the indices 0 to 4 read back in decode match the order of the add calls
	 * in the constructor.
	 */
	private SEQUENCE.Template template;

	public EnvelopeDecoder() {
		super();
		this.template = new SEQUENCE.Template();
		this.template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()));
		// Kept as a raw ANY so its tag can be checked before a wrapper decoder is chosen.
		this.template.addElement(new org.mozilla.jss.asn1.ANY.Template());
		this.template.addElement(new GeneralizedTime.Template());
		this.template.addElement(new SEQUENCE.OF_Template(CertificateInfo.getDecoder()));
		this.template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(org.mozilla.jss.pkix.cert.Extension.getTemplate())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		// Accepts only the universal SEQUENCE tag that SignedHeader uses.
		return SignedHeader.tag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream is) throws InvalidBERException,
			IOException {
		return this.decode(SignedHeader.tag(), is);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream is)
			throws InvalidBERException, IOException {
		String mode = ReportDecoder.getMode();
		// The later null checks on elements 0 and 4 rely on an absent optional field coming back
		// as null at its index.
		SEQUENCE sequence = (SEQUENCE) this.template.decode(tag, is);
		INTEGER version = SignedHeader.getDefaultVersion();
		EXPLICIT versionField = (EXPLICIT) sequence.elementAt(0);
		if (mode == null) {
			// without a mode the content of a present explicit field is taken as the version
			if (versionField != null) {
				version = (INTEGER) versionField.getContent();
			}
		} else if (versionField != null && versionField.getTag().getNum() == 0L) {
			version = (INTEGER) versionField.getContent();
		}
		// In both modes tag number 1 selects LinkWrapper and 2 selects TaggedWrapper; any other
		// number leaves element null, and it is passed on to SignedHeader as null.
		Wrapper element = null;
		org.mozilla.jss.asn1.ANY choice = (org.mozilla.jss.asn1.ANY) sequence.elementAt(1);
		long number = choice.getTag().getNum();
		if (mode == null) {
			if (number == 2L) {
				// The raw bytes are decoded again with the wrapper's own template under the same
				// tag.
				element = (TaggedWrapper) TaggedWrapper
						.decoder().decode(choice.getTag(),
								new ByteArrayInputStream(choice.getEncoded()));
			} else if (number == 1L) {
				element = (LinkWrapper) LinkWrapper
						.decoder().decode(choice.getTag(),
								new ByteArrayInputStream(choice.getEncoded()));
			}
		} else if (number == 1L) {
			element = (LinkWrapper) LinkWrapper
					.decoder().decode(
							choice.getTag(),
							new ByteArrayInputStream(
									choice.getEncoded()));
		} else if (choice.getTag().getNum() == 2L) {
			element = (TaggedWrapper) TaggedWrapper
					.decoder().decode(choice.getTag(),
							new ByteArrayInputStream(choice.getEncoded()));
		}
		GeneralizedTime payload = (GeneralizedTime) sequence.elementAt(2);
		SEQUENCE extensionSet = (SEQUENCE) sequence.elementAt(3);
		// With a mode an empty list leaves extensions null instead of a zero-length array, so zero
		// entries give null, which SignedHeader's accessors then report as count 0.
		CertificateInfo[] extensions = null;
		if (mode == null) {
			extensions = new CertificateInfo[extensionSet.size()];
			XmlFlag.set(XmlFlag.isSet());
			// without a mode an empty list yields an empty array
			int i = 0;
			while (i < extensionSet.size()) {
				extensions[i] = (CertificateInfo) extensionSet.elementAt(i);
				i++;
			}
		} else if (extensionSet != null && extensionSet.size() > 0) {
			extensions = new CertificateInfo[extensionSet.size()];
			for (int i = 0; i < extensionSet.size(); i++) {
				extensions[i] = (CertificateInfo) extensionSet.elementAt(i);
			}
		}
		// Element 4 is null when the [1] field is absent, which leaves parameters null.
		EXPLICIT parameterField = (EXPLICIT) sequence.elementAt(4);
		org.mozilla.jss.pkix.cert.Extension[] parameters = null;
		if (parameterField != null) {
			org.mozilla.jss.asn1.ASN1Value parameterValue = parameterField.getContent();
			SEQUENCE parameterSet = (SEQUENCE) parameterValue;
			parameters = new org.mozilla.jss.pkix.cert.Extension[parameterSet.size()];
			int i = 0;
			// Copying the first entry here and then continuing the loop from i fills the array the
			// same way the plain loop would.
			if (mode == null && parameters.length > 0) {
				parameters[i] = (org.mozilla.jss.pkix.cert.Extension) parameterSet.elementAt(i);
				i++;
			}
			for (; i < parameters.length; i++) {
				parameters[i] = (org.mozilla.jss.pkix.cert.Extension) parameterSet.elementAt(i);
			}
		}
		return new SignedHeader(version, element, payload, extensions, parameters);
	}
}
