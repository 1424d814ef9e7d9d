package pl.com.galmelix.x509;

import org.mozilla.jss.pkix.primitive.RDN;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;

public class CertificateInspector {

	private static final String[] encodedStrings;

	static {
		String[] decoded = new String[38];
		int count = 0;
		String pool = "";
		int poolLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 47;
		boolean lastPool = false;
		while (true) {
			position++;
			char[] chars = pool.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 34;
					break;
				case 3:
					mask = 119;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 86;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < poolLength) {
				// each chunk is prefixed by its length
				chunkLength = pool.charAt(position);
				continue;
			}
			if (lastPool) {
				break;
			}
			// the second pool is decoded with another key
			pool = "";
			poolLength = "".length();
			chunkLength = 'F';
			position = -1;
			key = 89;
			lastPool = true;
		}
		encodedStrings = decoded;
	}

	public static List<String> getAuthorityInfoUris(Extension extension) {
		SEQUENCE.Template elementTemplate = new SEQUENCE.Template();
		elementTemplate.addElement(OBJECT_IDENTIFIER.getTemplate());
		elementTemplate.addElement(GeneralName.getStringPool());
		List<String> uris = new ArrayList<String>();
		if (extension.getExtnId().toDottedString().equals(encodedStrings[18])) {
			try {
				SEQUENCE.OF_Template sequenceTemplate = new SEQUENCE.OF_Template(elementTemplate);
				SEQUENCE sequence1 = (SEQUENCE) sequenceTemplate.decode(new ByteArrayInputStream(extension.getExtnValue().toByteArray()));
				int i = 0;
				while (i < sequence1.size()) {
					SEQUENCE sequence2 = (SEQUENCE) sequence1.elementAt(i);
					OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) sequence2.elementAt(0);
					if (oid != null) {
						if (oid.toDottedString().equalsIgnoreCase(encodedStrings[27])) {
							GeneralName generalName = (GeneralName) sequence2.elementAt(1);
							if (generalName.getTagIndex() == 6) {
								uris.add(((IA5String) generalName.getValue()).toString());
							}
						}
					}
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return uris;
	}

	public static List<String> getCrlDistributionUris(Extension extension) {
		List<String> uris = new ArrayList<String>();
		SEQUENCE.Template elementTemplate = new SEQUENCE.Template();
		elementTemplate.addElement(OBJECT_IDENTIFIER.getTemplate());
		elementTemplate.addElement(GeneralName.getStringPool());
		if (extension.getExtnId().toDottedString().equals(encodedStrings[16])) {
			try {
				SEQUENCE.OF_Template sequenceTemplate = new SEQUENCE.OF_Template(elementTemplate);
				SEQUENCE sequence1 = (SEQUENCE) sequenceTemplate.decode(new ByteArrayInputStream(extension.getExtnValue().toByteArray()));
				int i = 0;
				while (i < sequence1.size()) {
					SEQUENCE sequence2 = (SEQUENCE) sequence1.elementAt(i);
					OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) sequence2.elementAt(0);
					if (oid != null) {
						if (oid.toDottedString().equalsIgnoreCase(encodedStrings[26])) {
							GeneralName generalName = (GeneralName) sequence2.elementAt(1);
							if (generalName.getTagIndex() == 6) {
								uris.add(((IA5String) generalName.getValue()).toString());
							}
						}
					}
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return uris;
	}

	public static List<String> getSubjectAltUris(Extension extension) {
		List<String> uris = new ArrayList<String>();
		boolean isSubjectAltNameExtension = extension.getExtnId().toDottedString()
				.equals(encodedStrings[13]);
		if (isSubjectAltNameExtension) {
			try {
				SEQUENCE.OF_Template nameSequenceTemplate = new SEQUENCE.OF_Template(GeneralName.getStringPool());
				CHOICE.Template choiceTemplate = new CHOICE.Template();
				choiceTemplate.addElement(Tag.get(0L), nameSequenceTemplate);
				choiceTemplate.addElement(Tag.get(1L), new RDN.Template());
				SEQUENCE.Template elementTemplate = new SEQUENCE.Template();
				elementTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(0L), choiceTemplate));
				elementTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(1L), ANY.getTemplate()));
				elementTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(2L), ANY.getTemplate()));
				SEQUENCE.OF_Template sequenceTemplate = new SEQUENCE.OF_Template(elementTemplate);
				SEQUENCE sequence1 = (SEQUENCE) sequenceTemplate.decode(new ByteArrayInputStream(
						extension.getExtnValue().toByteArray()));
				int i = 0;
				while (i < sequence1.size()) {
					SEQUENCE sequence2 = (SEQUENCE) sequence1.elementAt(i);
					EXPLICIT explicitValue = (EXPLICIT) sequence2.elementWithTag(new Tag(0L));
					CHOICE ch = (CHOICE) explicitValue.getContent();

					boolean isNameSequence = ch.getTag().getNum() == 0L;
					if (isNameSequence) {
						SEQUENCE sequence3 = (SEQUENCE) ch.getValue();
						for (int k = 0; k < sequence3.size(); k++) {
							GeneralName generalName = (GeneralName) sequence3
									.elementAt(k);
							if (generalName.getTagIndex() == 6) {
								uris.add(((IA5String) generalName.getValue()).toString());
							}
						}
					}
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// reverse the order when the first entry starts with the given prefix
		if (uris.size() > 1 && (uris.get(0)).startsWith(encodedStrings[30])) {
			Collections.reverse(uris);
		}
		return uris;
	}

	public static SEQUENCE createExtension(CertificationRequestInfo extensionID,
			byte[] value) {

		BIT_STRING os = new BIT_STRING(value, 0);

		SEQUENCE extension = new SEQUENCE();
		extension.addElement(extensionID);
		extension.addElement(new AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(encodedStrings[11]), null));
		extension.addElement(os);

		return extension;
	}

	public static SEQUENCE createAltExtension(CertificationRequestInfo extensionID,
			byte[] value) {

		BIT_STRING os = new BIT_STRING(value, 0);

		SEQUENCE extension = new SEQUENCE();
		extension.addElement(extensionID);
		extension.addElement(new AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(encodedStrings[24]), null));
		extension.addElement(os);

		return extension;
	}

	public static CertificationRequestInfo buildCertificate(SubjectPublicKeyInfo algId, Name subject,
			SEQUENCE extensions) {

		CertificationRequestInfo cert = null;

		try {
			INTEGER serial = new INTEGER(0L);

			SET x509Extensions = new SET();

			if (extensions == null) {
				extensions = new SEQUENCE();
			}

			x509Extensions.addElement(extensions);

			SEQUENCE tbsCertificate = new SEQUENCE();

			tbsCertificate.addElement(new OBJECT_IDENTIFIER(encodedStrings[37]));
			tbsCertificate.addElement(x509Extensions);

			SEQUENCE certificate = new SEQUENCE();

			certificate.addElement(tbsCertificate);

			cert = new CertificationRequestInfo(serial, subject, algId,
					certificate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cert;
	}

	public static CertificationRequestInfo newEmptyCertificate(SubjectPublicKeyInfo algId, Name subject) {
		CertificationRequestInfo cert = null;
		try {
			INTEGER serial = new INTEGER(0L);

			SEQUENCE extensions = new SEQUENCE();

			SET x509Extensions = new SET();
			x509Extensions.addElement(extensions);

			SEQUENCE tbsCertificate = new SEQUENCE();
			tbsCertificate.addElement(new OBJECT_IDENTIFIER(encodedStrings[22]));
			tbsCertificate.addElement(x509Extensions);

			SEQUENCE certificate = new SEQUENCE();
			certificate.addElement(tbsCertificate);

			cert = new CertificationRequestInfo(serial,
					subject, algId, new SEQUENCE());
		} catch (Exception e) {
		}
		return cert;

	}

	public static CertificationRequestInfo buildCertificateFromKey(SubjectPublicKeyInfo key,
			Name subject, SEQUENCE extensions) {

		CertificationRequestInfo cert = null;

		try {
			INTEGER serial = new INTEGER(0L);

			SET x509Extensions = new SET();

			if (extensions == null) {
				extensions = new SEQUENCE();
			}

			x509Extensions.addElement(extensions);

			SEQUENCE tbsCertificate = new SEQUENCE();
			tbsCertificate.addElement(new OBJECT_IDENTIFIER(encodedStrings[22]));
			tbsCertificate.addElement(x509Extensions);

			SEQUENCE certificate = new SEQUENCE();
			certificate.addElement(tbsCertificate);

			cert = new CertificationRequestInfo(serial, subject, key,
					certificate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cert;
	}

	public static Properties parsePkcs7Info(SignerInfo signedData)
			throws Exception {

		Properties resArray = new Properties();

		SET signerInfos = signedData.getAuthenticatedAttributes();
		for (int i = 0; i < signerInfos.size(); i++) {

			Attribute signerInfo = (Attribute) signerInfos
					.elementAt(i);

			ASN1Value content = signerInfo.getValues().elementAt(0);

			if (signerInfo.getType().equals(new OBJECT_IDENTIFIER(encodedStrings[2]))) {
				OCTET_STRING messageDigestB64 = (OCTET_STRING) ASN1Util
						.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(content));
				resArray.setProperty(
						MessageManager.getMessage(encodedStrings[0]),
						ByteUtils.toHexString(messageDigestB64.toByteArray()));

			} else if (signerInfo.getType().equals(new OBJECT_IDENTIFIER(encodedStrings[20]))) {
				GeneralizedTime signingTime = (GeneralizedTime) ASN1Util.decode(GeneralizedTime.getTemplate(), ASN1Util.encode(content));
				resArray.setProperty(
						MessageManager.getMessage(encodedStrings[14]),
						DateUtils.formatDate(signingTime.toDate()));

			} else if (signerInfo.getType().equals(new OBJECT_IDENTIFIER(encodedStrings[28]))) {

				IssuerAndSerialNumber issuerAndSNo = (IssuerAndSerialNumber) ASN1Util
						.decode(IssuerAndSerialNumber.getTemplate(), ASN1Util.encode(content));

				String signerInfoStr = MessageFormat.format(MessageManager
						.getMessage(encodedStrings[10]),
						issuerAndSNo.getIssuer().getRFC1485(), issuerAndSNo.getSerialNumber()
								.toString());

				resArray.setProperty(
						MessageManager.getMessage(encodedStrings[35]),
						signerInfoStr);

			} else {
				resArray.setProperty(signerInfo.getType().toDottedString(),
						ByteUtils.toHexString(ASN1Util.encode(content)));
			}
		}

		return resArray;
	}

	public static Certificate findSignerCertificate(SET certificates,
			IssuerAndSerialNumber issuerAndSNo) throws X509Exception {

		try {
			CertificateChoice cert;
			for (int i = 0; i < certificates.size(); i++) {
				cert = (CertificateChoice) certificates
						.elementAt(i);

				if (cert.getKind() != 0)
					continue;

				Certificate cert509 = cert.getCertificate();

				if (cert509.getInfo().getIssuer().getRFC1485()
						.equals(issuerAndSNo.getIssuer().getRFC1485())) {

					if (ByteUtils.areEqual(cert509.getInfo()
							.getSerialNumber().toByteArray(), issuerAndSNo.getSerialNumber()
							.toByteArray())) {

						return cert509;
					}
				}
			}

		} catch (InvalidBERException e) {
			throw new X509Exception(
					MessageManager.getMessage(encodedStrings[33]),
					1031);
		}
		throw new X509Exception(
				MessageManager.getMessage(encodedStrings[7]),
				1032);

	}

	public static void printDigests(byte[] data, boolean printB64) {
		try {
			PublicProvider hasPr = new PublicProvider();

			byte[] clearMessageDigestSHA1 = hasPr.hashMessage(data,
					SupportedDigestAlgorithm.SHA1);

			if (printB64) {
				System.out.println(encodedStrings[25]
						+ hasPr.binToB64(clearMessageDigestSHA1));
			} else {
				System.out.println(encodedStrings[29]
						+ ByteArrayUtil.toHexString(clearMessageDigestSHA1));
			}

			byte[] clearMessageDigestSHA224 = hasPr.hashMessage(data,
					SupportedDigestAlgorithm.SHA224);

			if (printB64) {
				System.out.println(encodedStrings[17]
						+ hasPr.binToB64(clearMessageDigestSHA224));
			} else {
				System.out.println(encodedStrings[21]
						+ ByteArrayUtil.toHexString(clearMessageDigestSHA224));
			}

			byte[] clearMessageDigestSHA256 = hasPr.hashMessage(data,
					SupportedDigestAlgorithm.SHA256);

			if (printB64) {
				System.out.println(encodedStrings[32]
						+ hasPr.binToB64(clearMessageDigestSHA256));
			} else {
				System.out.println(encodedStrings[3]
						+ ByteArrayUtil.toHexString(clearMessageDigestSHA256));
			}

			byte[] clearMessageDigestSHA384 = hasPr.hashMessage(data,
					SupportedDigestAlgorithm.SHA384);

			if (printB64) {
				System.out.println(encodedStrings[12]
						+ hasPr.binToB64(clearMessageDigestSHA384));
			} else {
				System.out.println(encodedStrings[9]
						+ ByteArrayUtil.toHexString(clearMessageDigestSHA384));
			}

			byte[] clearMessageDigestSHA512 = hasPr.hashMessage(data,
					SupportedDigestAlgorithm.SHA512);

			if (printB64) {
				System.out.println(encodedStrings[4]
						+ hasPr.binToB64(clearMessageDigestSHA512));
			} else {
				System.out.println(encodedStrings[8]
						+ ByteArrayUtil.toHexString(clearMessageDigestSHA512));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void printCanonicalDigests(Node node, boolean printB64) {
		try {

			System.out.println(encodedStrings[23]);

			printDigests(DomSerializer.serialize(node), printB64);

			String canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);

			System.out.println(encodedStrings[36]);

			printDigests(canonical.getBytes(encodedStrings[34]), printB64);

			canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_WITH_COMMENTS, node);

			System.out.println(encodedStrings[5]);

			printDigests(canonical.getBytes(encodedStrings[31]), printB64);

			canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);

			System.out.println(encodedStrings[6]);

			printDigests(canonical.getBytes(encodedStrings[31]), printB64);

			canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);

			System.out.println(encodedStrings[19]);

			printDigests(canonical.getBytes(encodedStrings[31]), printB64);

			canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);

			System.out.println(encodedStrings[1]);

			printDigests(canonical.getBytes(encodedStrings[31]), printB64);

			canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N11_WITH_COMMENTS, node);

			System.out.println(encodedStrings[15]);

			printDigests(canonical.getBytes(encodedStrings[31]), printB64);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
