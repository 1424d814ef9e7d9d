/*
 * Decodes a SEQUENCE of a [0] version with a default value, an optional [1] ANY, a SEQUENCE OF
 * entries read by RevokedEntriesDecoder, and an optional [2] SEQUENCE OF Extension into an
 * IssuerName, defaulting to IssuerName.tag. Each explicit wrapper is unwrapped only when
 * ReasonedEntryDecoder holds a label. The entry list at index 2 has no wrapper and is passed
 * through as decoded.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;

public class IssuerNameDecoder implements ASN1Template {
	private SEQUENCE.Template template;

	public IssuerNameDecoder() {
		this.template = new SEQUENCE.Template();
		// The second argument is the default value for the [0] version element: an EXPLICIT [0]
		// around INTEGER 0.
		this.template.addElement(
				new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()),
				new EXPLICIT(new Tag(0L), new INTEGER(0L)));
		this.template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new ANY.Template()));
		this.template.addElement(
				new SEQUENCE.OF_Template(new RevokedEntriesDecoder()));
		this.template.addOptionalElement(new EXPLICIT.Template(new Tag(2L), new SEQUENCE.OF_Template(new Extension.Template())));
	}

	public boolean tagMatch(Tag tag) {
		return IssuerName.tag.equals(tag);
	}

	public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException {
		return decode(IssuerName.tag, ins);
	}

	public ASN1Value decode(Tag implicitTag, InputStream ins) throws InvalidBERException,
			IOException {
		String label = ReasonedEntryDecoder.getLabel();
		SEQUENCE seq = (SEQUENCE) this.template.decode(implicitTag, ins);

		// without a label the explicit wrappers are taken as they are, not unwrapped
		INTEGER version = IssuerName.tagValue();
		EXPLICIT versionValue = (EXPLICIT) seq.elementAt(0);
		if (label == null)
			version = (INTEGER) (ASN1Value) versionValue;
		else if (versionValue != null)
			version = (INTEGER) versionValue.getContent();

		// sn stays null when a label is set and the [1] element is missing.
		ANY sn = null;
		EXPLICIT snValue = (EXPLICIT) seq.elementAt(1);
		if (label == null)
			sn = (ANY) (ASN1Value) snValue;
		else if (snValue != null)
			sn = (ANY) snValue.getContent();

		// Index 3 is the optional [2] extensions; with a label set it is unwrapped to the inner
		// SEQUENCE, otherwise cls ends as null.
		EXPLICIT cl = (EXPLICIT) seq.elementAt(3);
		SEQUENCE cls = null;
		if (label == null) {
			// only checked here, the value is not kept
			cls = (SEQUENCE) (ASN1Value) cl;
			cls = null;
		} else if (cl != null)
			cls = (SEQUENCE) cl.getContent();

		// Index 2, the list of revoked entries, is passed without unwrapping because the template
		// gives it no explicit tag.
		return new IssuerName(version, sn, (SEQUENCE) seq.elementAt(2), cls);
	}
}
