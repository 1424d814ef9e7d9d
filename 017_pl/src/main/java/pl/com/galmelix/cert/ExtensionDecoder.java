/*
 * Decodes a SEQUENCE of an ExtensionType followed by an optional ContentInfo into a Container. The
 * ContentInfo is attached as the Container's body only for certain status codes of the
 * ExtensionType.
 */
package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkcs7.ContentInfo;

public class ExtensionDecoder implements ASN1Template {
	SEQUENCE.Template decoders = new SEQUENCE.Template();

	public ExtensionDecoder() {
		decoders.addElement(ExtensionType.getDecoder());
		decoders.addOptionalElement(ContentInfo.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return Container.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream ins)
			throws InvalidBERException, IOException {
		return decode(Container.TAG, ins);
	}

	public ASN1Value decode(Tag tag, InputStream ins)
			throws InvalidBERException, IOException {
		SEQUENCE content = (SEQUENCE) decoders.decode(tag, ins);
		ExtensionType type = (ExtensionType) content.elementAt(0);
		Container ext = new Container(type);
		// Status 0 (with skipChecks unset) or status 1 attaches element 1 as the body, and any
		// other code leaves the body unset. When the optional ContentInfo is absent, element 1 is
		// null, so a null body is set.
		int code = type.getStatus().intValue();
		if (!CertificateUtils.skipChecks) {
			if (code == 0) {
				ext.setBody((ContentInfo) content.elementAt(1));
				return ext;
			}
			code = type.getStatus().intValue();
		}
		if (code == 1) {
			ext.setBody((ContentInfo) content.elementAt(1));
		}
		return ext;
	}
}
