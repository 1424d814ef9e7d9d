package pl.com.galmelix.asn1;

import java.util.Date;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.cms.DigestInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.library.ReportCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.encoding.NameStrings;
import org.mozilla.jss.pkcs7.Attribute;

/**
 * ASN.1 and signing-input helpers: decoding, the size above which an input file is signed as a
 * stream instead of being read whole, the signing time of a signer.
 */
public class ASN1Utils {

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB); only inputs above this size are signed as a
	 * stream.
	 */
	private static final int BIG_FILE_THRESHOLD = 10 * 1024 * 1024;

	/** id-signingTime (PKCS #9). */
	private static final OBJECT_IDENTIFIER SIGNING_TIME = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.5");

	public static int getBigFileThreshold() {
		return BIG_FILE_THRESHOLD;
	}

	public static ASN1Value decode(ASN1Template template, byte[] encoded) throws InvalidBERException {
		return ASN1Util.decode(template, encoded);
	}

	public static byte[] encode(ASN1Value value) {
		return ASN1Util.encode(value);
	}

	/** The DER DigestInfo of a digest made with the algorithm (what an RSA key signs). */
	public static byte[] encodeDigestInfo(byte[] digest, SupportedDigestAlgorithm algorithm) {
		// The parameters are an explicit NULL, as in a PKCS #1 DigestInfo. The digest's length is
		// not checked against the algorithm here.
		AlgorithmIdentifier identifier = new AlgorithmIdentifier(algorithm.getOid(), new NULL());
		return ASN1Util.encode(new DigestInfo(identifier, new OCTET_STRING(digest)));
	}

	/** id-etsi-qcs-QcType (ETSI EN 319 412-5) inside the qcStatements extension. */
	private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";
	private static final String QC_TYPE = "0.4.0.1862.1.6";

	/**
	 * The type of the certificate's qualified use (the first QcType of its qcStatements:
	 * 0.4.0.1862.1.6.1 signatures of a person, .2 seals, .3 web sites), or null.
	 */
	public static String getCertUsageValue(Certificate certificate) {
		Extension extension = certificate.getInfo().getExtension(new OBJECT_IDENTIFIER(QC_STATEMENTS));
		if (extension == null) {
			return null;
		}
		// The extension's octets hold the SEQUENCE OF QCStatement. Malformed content makes
		// getInstance throw IllegalArgumentException, which this method does not catch.
		ASN1Sequence statements = ASN1Sequence.getInstance(extension.getExtnValue().toByteArray());
		for (int i = 0; i < statements.size(); i++) {
			ASN1Sequence statement = ASN1Sequence.getInstance(statements.getObjectAt(i));
			// Only a QcType statement that carries its info is taken. A QcType without info is
			// passed over, and the search goes on.
			if (QC_TYPE.equals(ASN1ObjectIdentifier.getInstance(statement.getObjectAt(0)).getId()) && statement.size() > 1) {
				ASN1Sequence types = ASN1Sequence.getInstance(statement.getObjectAt(1));
				// Of several types only the first is returned. An empty type list gives null
				// without looking at later statements.
				return types.size() == 0 ? null : ASN1ObjectIdentifier.getInstance(types.getObjectAt(0)).getId();
			}
		}
		return null;
	}

	/** A personal certificate: its subject is a person named by a Polish PESEL number (serialNumber PNOPL-... or PESEL:...). */
	public static boolean isPersonalCertificate(Certificate certificate) {
		String serial = NameStrings.attribute(certificate.getInfo().getSubject(), new OBJECT_IDENTIFIER("2.5.4.5"));
		return serial != null && (serial.startsWith("PNOPL") || serial.startsWith("PESEL"));
	}

	/** The signing time among the signer's signed attributes, or null. */
	public static Date getDate(SignerInfo signerInfo) {
		SET attributes = signerInfo.getAuthenticatedAttributes();
		if (attributes == null) {
			return null;
		}
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attribute = (Attribute) attributes.elementAt(i);
			// Only the first signingTime attribute with a value counts. Its further values and any
			// later signingTime attributes are ignored.
			if (!SIGNING_TIME.equals(attribute.getType()) || attribute.getValues().size() == 0) {
				continue;
			}
			try {
				// The value is re-encoded so its tag byte can be read. 0x17 is UTCTime; any other
				// tag is decoded as GeneralizedTime.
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

	/** The report's type of a signing certificate: qualified when the store finds it so at the date. */
	public static ReportCertificateType determineCertificateType(Certificate certificate, LocalStore store, Date date) {
		try {
			return CertificateUtils.isQualified(certificate, store, date) ? ReportCertificateType.QUALIFIED
					: ReportCertificateType.NONQUALIFIED;
		} catch (Exception e) {
			return ReportCertificateType.NON_DETERMINED;
		}
	}
}
