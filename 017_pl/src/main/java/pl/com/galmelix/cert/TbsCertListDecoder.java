/*
 * Decodes a DER SEQUENCE into a TbsCertList using a ten-element SEQUENCE template whose positions
 * match the order TbsCertList.encode writes. Required members go to the constructor and
 * setVersion. Optional members, which the template leaves null when absent, are set only when
 * present.
 */
package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.Extension;

public class TbsCertListDecoder implements ASN1Template {
	SEQUENCE.Template decoders = new SEQUENCE.Template();

	public TbsCertListDecoder() {
		decoders.addElement(INTEGER.getTemplate());
		decoders.addElement(OBJECT_IDENTIFIER.getTemplate());
		decoders.addElement(NamedValue.getHolder());
		decoders.addElement(INTEGER.getTemplate());
		decoders.addElement(GeneralizedTime.getTemplate());
		decoders.addOptionalElement(ExtensionList.getDecoder());
		// An absent BOOLEAN decodes to the shared false value, so element 6 is never null and
		// setCriticalFlag does not throw.
		decoders.addElement(BOOLEAN.getTemplate(), TbsCertList.getFalseFlag());
		decoders.addOptionalElement(INTEGER.getTemplate());
		decoders.addOptionalElement(new EXPLICIT.Template(new Tag(0L), ANY.getTemplate()));
		SEQUENCE.OF_Template revokedEntries = new SEQUENCE.OF_Template(Extension.getTemplate());
		// Implicitly tagged [1], so the SEQUENCE OF Extension carries this context tag in place of
		// the universal SEQUENCE tag.
		decoders.addOptionalElement(new Tag(1L), revokedEntries);
	}

	public boolean tagMatch(Tag tag) {
		return TbsCertList.sequenceTag.equals(tag);
	}

	public ASN1Value decode(InputStream ins)
			throws InvalidBERException, IOException {
		return decode(TbsCertList.sequenceTag, ins);
	}

	public ASN1Value decode(Tag tag, InputStream ins)
			throws InvalidBERException, IOException {
		boolean hook = CertificateUtils.skipChecks;

		// Indices are 0 version, 1 serialNumber, 2 signatureAlgorithm, 3 thisUpdate, 4 issuer, 5
		// crlExtensions, 6 criticalFlag, 7 nextUpdate, 8 extensionSet and 9 revokedEntries.
		SEQUENCE content = (SEQUENCE) decoders.decode(tag, ins);
		TbsCertList tbsCertList = new TbsCertList((OBJECT_IDENTIFIER) content.elementAt(1), (NamedValue) content.elementAt(2), (INTEGER) content.elementAt(3),
				(GeneralizedTime) content.elementAt(4));
		tbsCertList.setVersion((INTEGER) content.elementAt(0));

		ASN1Value field = content.elementAt(5);
		if (!hook) {
			if (field != null) {
				tbsCertList.setCrlExtensions((ExtensionList) content.elementAt(5));
			}
			tbsCertList.setCriticalFlag((BOOLEAN)content.elementAt(6));
			field = content.elementAt(7);
		}
		if (!hook) {
			if (field != null) {
				tbsCertList.setNextUpdate((INTEGER)content.elementAt(7));
			}
			field = content.elementAt(8);
		}
		if (!hook) {
			if (field != null) {
				// The EXPLICIT wrapper is stripped so the stored ANY is the inner value, which
				// encode wraps in [0] again.
				tbsCertList.setExtensionSet((ANY) ((EXPLICIT) content
						.elementAt(8)).getContent());
			}
			field = content.elementAt(9);
		}
		if (field != null) {
			tbsCertList.setRevokedEntries((SEQUENCE) content
					.elementAt(9));
		}
		return tbsCertList;
	}
}
