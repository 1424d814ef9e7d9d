package pl.com.galmelix.x509;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ab;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.a;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.s;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.PublicKeyInfo;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.DateParser;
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

	public static List<String> getAuthorityInfoUris(a extension) {
		Z elementTemplate = new Z();
		elementTemplate.a(S.e());
		elementTemplate.a(GeneralName.getStringPool());
		List<String> uris = new ArrayList<String>();
		if (extension.a().b().equals(encodedStrings[18])) {
			try {
				Y sequenceTemplate = new Y(elementTemplate);
				ac sequence1 = (ac) sequenceTemplate.decode(new ByteArrayInputStream(extension.c().a()));
				int i = 0;
				while (i < sequence1.a()) {
					ac sequence2 = (ac) sequence1.a(i);
					S oid = (S) sequence2.a(0);
					if (oid != null) {
						if (oid.b().equalsIgnoreCase(encodedStrings[27])) {
							GeneralName generalName = (GeneralName) sequence2.a(1);
							if (generalName.getTagIndex() == 6) {
								uris.add(((v) generalName.getValue()).toString());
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

	public static List<String> getCrlDistributionUris(a extension) {
		List<String> uris = new ArrayList<String>();
		Z elementTemplate = new Z();
		elementTemplate.a(S.e());
		elementTemplate.a(GeneralName.getStringPool());
		if (extension.a().b().equals(encodedStrings[16])) {
			try {
				Y sequenceTemplate = new Y(elementTemplate);
				ac sequence1 = (ac) sequenceTemplate.decode(new ByteArrayInputStream(extension.c().a()));
				int i = 0;
				while (i < sequence1.a()) {
					ac sequence2 = (ac) sequence1.a(i);
					S oid = (S) sequence2.a(0);
					if (oid != null) {
						if (oid.b().equalsIgnoreCase(encodedStrings[26])) {
							GeneralName generalName = (GeneralName) sequence2.a(1);
							if (generalName.getTagIndex() == 6) {
								uris.add(((v) generalName.getValue()).toString());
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

	public static List<String> getSubjectAltUris(a extension) {
		List<String> uris = new ArrayList<String>();
		boolean isSubjectAltNameExtension = extension.a().b()
				.equals(encodedStrings[13]);
		if (isSubjectAltNameExtension) {
			try {
				Y nameSequenceTemplate = new Y(GeneralName.getStringPool());
				q choiceTemplate = new q();
				choiceTemplate.a(ah.a(0L), nameSequenceTemplate);
				choiceTemplate.a(ah.a(1L), new org.mozilla.jss.pkix.primitive.q());
				Z elementTemplate = new Z();
				elementTemplate.b(new K(new ah(0L), choiceTemplate));
				elementTemplate.b(new K(new ah(1L), org.mozilla.jss.asn1.e.d()));
				elementTemplate.b(new K(new ah(2L), org.mozilla.jss.asn1.e.d()));
				Y sequenceTemplate = new Y(elementTemplate);
				ac sequence1 = (ac) sequenceTemplate.decode(new ByteArrayInputStream(
						extension.c().a()));
				int i = 0;
				while (i < sequence1.a()) {
					ac sequence2 = (ac) sequence1.a(i);
					J explicitValue = (J) sequence2.a(new ah(0L));
					p ch = (p) explicitValue.a();

					boolean isNameSequence = ch.getTag().a() == 0L;
					if (isNameSequence) {
						ac sequence3 = (ac) ch.a();
						for (int k = 0; k < sequence3.a(); k++) {
							GeneralName generalName = (GeneralName) sequence3
									.a(k);
							if (generalName.getTagIndex() == 6) {
								uris.add(((v) generalName.getValue()).toString());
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

	public static ac createExtension(org.mozilla.jss.a.a extensionID,
			byte[] value) {

		org.mozilla.jss.asn1.j os = new org.mozilla.jss.asn1.j(value, 0);

		ac extension = new ac();
		extension.a(extensionID);
		extension.a(new org.mozilla.jss.pkix.primitive.d(
				new S(encodedStrings[11]), null));
		extension.a(os);

		return extension;
	}

	public static ac createAltExtension(org.mozilla.jss.a.a extensionID,
			byte[] value) {

		org.mozilla.jss.asn1.j os = new org.mozilla.jss.asn1.j(value, 0);

		ac extension = new ac();
		extension.a(extensionID);
		extension.a(new org.mozilla.jss.pkix.primitive.d(
				new S(encodedStrings[24]), null));
		extension.a(os);

		return extension;
	}

	public static org.mozilla.jss.a.a buildCertificate(s algId, Name subject,
			ac extensions) {

		org.mozilla.jss.a.a cert = null;

		try {
			ax serial = new ax(0L);

			ab x509Extensions = new ab();

			if (extensions == null) {
				extensions = new ac();
			}

			x509Extensions.a(extensions);

			ac tbsCertificate = new ac();

			tbsCertificate.a(new S(encodedStrings[37]));
			tbsCertificate.a(x509Extensions);

			ac certificate = new ac();

			certificate.a(tbsCertificate);

			cert = new org.mozilla.jss.a.a(serial, subject, algId,
					certificate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cert;
	}

	public static org.mozilla.jss.a.a newEmptyCertificate(s algId, Name subject) {
		org.mozilla.jss.a.a cert = null;
		try {
			ax serial = new ax(0L);

			ac extensions = new ac();

			ab x509Extensions = new ab();
			x509Extensions.a(extensions);

			ac tbsCertificate = new ac();
			tbsCertificate.a(new S(encodedStrings[22]));
			tbsCertificate.a(x509Extensions);

			ac certificate = new ac();
			certificate.a(tbsCertificate);

			cert = new org.mozilla.jss.a.a(serial,
					subject, algId, new ac());
		} catch (Exception e) {
		}
		return cert;

	}

	public static org.mozilla.jss.a.a buildCertificateFromKey(PublicKeyInfo key,
			Name subject, ac extensions) {

		org.mozilla.jss.a.a cert = null;

		try {
			ax serial = new ax(0L);

			ab x509Extensions = new ab();

			if (extensions == null) {
				extensions = new ac();
			}

			x509Extensions.a(extensions);

			ac tbsCertificate = new ac();
			tbsCertificate.a(new S(encodedStrings[22]));
			tbsCertificate.a(x509Extensions);

			ac certificate = new ac();
			certificate.a(tbsCertificate);

			cert = new org.mozilla.jss.a.a(serial, subject, key,
					certificate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cert;
	}

	public static Properties parsePkcs7Info(org.mozilla.jss.pkcs7.p signedData)
			throws Exception {

		Properties resArray = new Properties();

		ab signerInfos = signedData.h();
		for (int i = 0; i < signerInfos.a(); i++) {

			org.mozilla.jss.pkcs7.a signerInfo = (org.mozilla.jss.pkcs7.a) signerInfos
					.a(i);

			org.mozilla.jss.asn1.i content = signerInfo.b().a(0);

			if (signerInfo.a().equals(new S(encodedStrings[2]))) {
				U messageDigestB64 = (U) ASN1Util
						.decode(U.d(), ASN1Util.encode(content));
				resArray.setProperty(
						MessageManager.getMessage(encodedStrings[0]),
						CommonUtils.binToHex(messageDigestB64.a()));

			} else if (signerInfo.a().equals(new S(encodedStrings[20]))) {
				am signingTime = (am) ASN1Util.decode(am.a_3(), ASN1Util.encode(content));
				resArray.setProperty(
						MessageManager.getMessage(encodedStrings[14]),
						DateParser.format(signingTime.a()));

			} else if (signerInfo.a().equals(new S(encodedStrings[28]))) {

				org.mozilla.jss.pkcs7.j issuerAndSNo = (org.mozilla.jss.pkcs7.j) ASN1Util
						.decode(org.mozilla.jss.pkcs7.j.c(), ASN1Util.encode(content));

				String signerInfoStr = MessageFormat.format(MessageManager
						.getMessage(encodedStrings[10]),
						issuerAndSNo.a().getRFC2253(), issuerAndSNo.b()
								.toString());

				resArray.setProperty(
						MessageManager.getMessage(encodedStrings[35]),
						signerInfoStr);

			} else {
				resArray.setProperty(signerInfo.a().b(),
						CommonUtils.binToHex(ASN1Util.encode(content)));
			}
		}

		return resArray;
	}

	public static Certificate findSignerCertificate(ab certificates,
			org.mozilla.jss.pkcs7.j issuerAndSNo) throws X509Exception {

		try {
			CertificateChoice cert;
			for (int i = 0; i < certificates.a(); i++) {
				cert = (CertificateChoice) certificates
						.a(i);

				if (cert.getType() != 0)
					continue;

				Certificate cert509 = cert.getCertificate();

				if (cert509.getInfo().getIssuer().getRFC2253()
						.equals(issuerAndSNo.a().getRFC2253())) {

					if (CommonUtils.compareBuffers(cert509.getInfo()
							.getSerialNumber().toByteArray(), issuerAndSNo.b()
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

			printDigests(DomSerializer.serializeNode(node), printB64);

			String canonical = XmlUtils.serializeToString(
					CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);

			System.out.println(encodedStrings[36]);

			printDigests(canonical.getBytes(encodedStrings[34]), printB64);

			canonical = XmlUtils.serializeToString(
					CanonicalizationMethods.C14N_WITH_COMMENTS, node);

			System.out.println(encodedStrings[5]);

			printDigests(canonical.getBytes(encodedStrings[31]), printB64);

			canonical = XmlUtils.serializeToString(
					CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);

			System.out.println(encodedStrings[6]);

			printDigests(canonical.getBytes(encodedStrings[31]), printB64);

			canonical = XmlUtils.serializeToString(
					CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);

			System.out.println(encodedStrings[19]);

			printDigests(canonical.getBytes(encodedStrings[31]), printB64);

			canonical = XmlUtils.serializeToString(
					CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);

			System.out.println(encodedStrings[1]);

			printDigests(canonical.getBytes(encodedStrings[31]), printB64);

			canonical = XmlUtils.serializeToString(
					CanonicalizationMethods.C14N11_WITH_COMMENTS, node);

			System.out.println(encodedStrings[15]);

			printDigests(canonical.getBytes(encodedStrings[31]), printB64);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
