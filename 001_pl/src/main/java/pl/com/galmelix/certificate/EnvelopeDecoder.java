package pl.com.galmelix.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.N;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.aj;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ar;

import pl.com.galmelix.xml.XmlFlag;

public class EnvelopeDecoder implements org.mozilla.jss.asn1.h {
	private X template;

	/**
	 * The order of entries fixes the indexes read in a(af, InputStream): 0 version, 1 element, 2
	 * payload, 3 extensions, 4 parameters. Entries 0 and 4 can come back null when absent.
	 */
	public EnvelopeDecoder() {
		super();
		this.template = new X();
		this.template.b(new K(new af(0L), new N()));
		this.template.a(new org.mozilla.jss.asn1.f());
		this.template.a(new am());
		this.template.a(new W(CertificateInfo.getDecoder()));
		this.template.b(new K(new af(1L), new W(org.mozilla.jss.d.a.f.d())));
	}

	@Override
	public boolean a(af tag) {
		return SignedHeader.getTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream is) throws InvalidBERException,
			IOException {
		return this.a(SignedHeader.getTag(), is);
	}

	@Override
	public org.mozilla.jss.asn1.j a(af tag, InputStream is)
			throws InvalidBERException, IOException {
		String mode = ReportDecoder.getMode();
		aa sequence = (aa) this.template.a(tag, is);
		// Starts from the shared default instance so that, when [0] is absent, re-encoding leaves
		// the version out again.
		ar version = SignedHeader.getDefaultVersion();
		J versionField = (J) sequence.a(0);
		if (mode == null) {
			// without a mode the explicit field itself is taken as the version
			version = (ar) (org.mozilla.jss.asn1.j) versionField;
		} else if (versionField != null && versionField.a_3().a() == 0L) {
			version = (ar) versionField.a_4();
		}
		Wrapper element = null;
		org.mozilla.jss.asn1.e choice = (org.mozilla.jss.asn1.e) sequence.a(1);
		long number = choice.a_3().a();
		if (mode == null) {
			if (number == 1L) {
				element = (TaggedWrapper) TaggedWrapper
						.decoder().a(choice.a_3(),
								new ByteArrayInputStream(choice.a_4()));
			}
		} else if (number == 1L) {
			element = (LinkWrapper) LinkWrapper
					.decoder().a(
							choice.a_3(),
							new ByteArrayInputStream(
									choice.a_4()));
		} else if (choice.a_3().a() == 2L) {
			element = (TaggedWrapper) TaggedWrapper
					.decoder().a(choice.a_3(),
							new ByteArrayInputStream(choice.a_4()));
		}
		aj payload = (aj) sequence.a(2);
		aa extensionSet = (aa) sequence.a(3);
		CertificateInfo[] extensions = null;
		if (mode == null) {
			extensions = new CertificateInfo[extensionSet.a_4()];
			XmlFlag.set(XmlFlag.isSet());
			// without a mode the first entry is read before any length check
			int i = 0;
			do {
				extensions[i] = (CertificateInfo) extensionSet.a(i);
				i++;
			} while (i < extensionSet.a_4());
		} else if (extensionSet != null && extensionSet.a_4() > 0) {
			extensions = new CertificateInfo[extensionSet.a_4()];
			for (int i = 0; i < extensionSet.a_4(); i++) {
				extensions[i] = (CertificateInfo) extensionSet.a(i);
			}
		}
		J parameterField = (J) sequence.a(4);
		org.mozilla.jss.d.a.f[] parameters = null;
		// With a mode set, an absent [1] field leaves parameters null, so re-encoding omits it.
		if (mode == null || parameterField != null) {
			org.mozilla.jss.asn1.j parameterValue = (mode == null) ? parameterField
					: parameterField.a_4();
			aa parameterSet = (aa) parameterValue;
			parameters = new org.mozilla.jss.d.a.f[parameterSet.a_4()];
			int i = 0;
			if (mode == null) {
				parameters[i] = (org.mozilla.jss.d.a.f) parameterSet.a(i);
				i++;
			}
			for (; i < parameters.length; i++) {
				parameters[i] = (org.mozilla.jss.d.a.f) parameterSet.a(i);
			}
		}
		return new SignedHeader(version, element, payload, extensions, parameters);
	}
}
