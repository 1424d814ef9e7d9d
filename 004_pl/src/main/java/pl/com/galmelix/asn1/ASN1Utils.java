package pl.com.galmelix.asn1;

import java.util.Date;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.Attribute;

/**
 * ASN.1 and signing-input helpers: decoding, the size above which an input file is signed as a
 * stream instead of being read whole, the signing time of a signer.
 */
public class ASN1Utils {

	private static final int BIG_FILE_THRESHOLD = 10 * 1024 * 1024;

	/** id-signingTime (PKCS #9). */
	private static final OBJECT_IDENTIFIER SIGNING_TIME = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.5");

	public static int getBigFileThreshold() {
		return BIG_FILE_THRESHOLD;
	}

	public static ASN1Value decode(ASN1Template template, byte[] encoded) throws InvalidBERException {
		return ASN1Util.decode(template, encoded);
	}

	/** The signing time among the signer's signed attributes, or null. */
	public static Date getDate(SignerInfo signerInfo) {
		SET attributes = signerInfo.getAuthenticatedAttributes();
		if (attributes == null) {
			return null;
		}
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attribute = (Attribute) attributes.elementAt(i);
			if (!SIGNING_TIME.equals(attribute.getType()) || attribute.getValues().size() == 0) {
				continue;
			}
			try {
				byte[] encoded = ASN1Util.encode(attribute.getValues().elementAt(0));
				if (encoded[0] == 0x17) {
					return ((UTCTime) ASN1Util.decode(UTCTime.getTemplate(), encoded)).toDate();
				}
				return ((GeneralizedTime) ASN1Util.decode(GeneralizedTime.getTemplate(), encoded)).toDate();
			} catch (InvalidBERException e) {
				return null;
			}
		}
		return null;
	}
}
