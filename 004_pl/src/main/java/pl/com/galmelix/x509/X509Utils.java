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
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.RawAsnBlock;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.XmlSerializer;

/**
 * Helper methods for ASN.1 structures, certificates and message hashes.
 */
public class X509Utils {

	private static final String[] STRINGS;

	static {
		String[] table = new String[37];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0016';
		int position = -1;
		int key = 48;
		while (true) {
			position++;
			table[count++] = decrypt(packed.substring(position, position + chunkLength).toCharArray(), key);
			position += chunkLength;
			if (position < packedLength) {
				// next chunk length is stored in front of the chunk
				chunkLength = packed.charAt(position);
			} else if (key == 48) {
				// switch to the second packed block
				packed = "";
				packedLength = ""
						.length();
				chunkLength = '3';
				position = -1;
				key = 49;
			} else {
				break;
			}
		}
		STRINGS = table;
	}

	private static String decrypt(char[] chars, int key) {
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 58;
				break;
			case 1:
				mask = 45;
				break;
			case 2:
				mask = 43;
				break;
			case 3:
				mask = 3;
				break;
			case 4:
				mask = 26;
				break;
			case 5:
				mask = 11;
				break;
			default:
				mask = 108;
				break;
			}

			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);

		return new String(chars).intern();
	}

	public static List<String> readExtensionValues(a extensions) {
		Z encSequenceSub = new Z();
		encSequenceSub.a(S.e());// OID part
		encSequenceSub.a(GeneralNameChoice.getPool());
		ArrayList<String> results = new ArrayList<String>();

		if (extensions.a().b().equals(STRINGS[17])) {
			try {
				ac encSequence = (ac) new Y(encSequenceSub)
						.decode(new ByteArrayInputStream(extensions.c().a()));

				for (int i = 0; i < encSequence.a(); i++) {

					ac subSequence = (ac) encSequence.a(i);
					S oid = (S) subSequence.a(0);

					// we are hunting for uri
					if (oid != null
							&& oid.b().equalsIgnoreCase(STRINGS[7])) {

						GeneralNameChoice value = (GeneralNameChoice) subSequence
								.a(1);
						if (value.getType() == 6) {
							// storing value
							results.add(((v) value.getValue()).toString());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return results;
	}

	public static List<String> readRdnValues(a extensions) {
		Z encSequenceSub = new Z();
		encSequenceSub.a(S.e());// OID part
		encSequenceSub.a(GeneralNameChoice.getPool());
		ArrayList<String> results = new ArrayList<String>();

		if (extensions.a().b().equals(STRINGS[25])) {
			try {
				ac encSequence = (ac) new Y(encSequenceSub)
						.decode(new ByteArrayInputStream(extensions.c().a()));

				for (int i = 0; i < encSequence.a(); i++) {

					ac subSequence = (ac) encSequence.a(i);
					S oid = (S) subSequence.a(0);

					// we are hunting for uri
					if (oid != null
							&& oid.b().equalsIgnoreCase(
									STRINGS[26])) {

						GeneralNameChoice value = (GeneralNameChoice) subSequence
								.a(1);
						if (value.getType() == 6) {
							// storing value
							results.add(((v) value.getValue()).toString());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return results;
	}

	public static List<String> readTagValues(a extensions) {
		ArrayList<String> results = new ArrayList<String>();

		if (extensions.a().b().equals(STRINGS[6])) {
			try {
				Y yEntryValueContent = new Y(GeneralNameChoice.getPool());
				q taggedValue = new q();
				taggedValue.a(ah.a(0L), yEntryValueContent);
				taggedValue.a(ah.a(1L), new org.mozilla.jss.pkix.primitive.q());

				Z encSequenceSub = new Z();
				encSequenceSub.b(new K(new ah(0), taggedValue));
				encSequenceSub.b(new K(new ah(1), org.mozilla.jss.asn1.e.d()));
				encSequenceSub.b(new K(new ah(2), org.mozilla.jss.asn1.e.d()));

				ac encSequence = (ac) new Y(encSequenceSub)
						.decode(new ByteArrayInputStream(extensions.c().a()));

				for (int i = 0; i < encSequence.a(); i++) {
					ac subSequence = (ac) encSequence.a(i);

					J content = (J) subSequence.a(new ah(0));
					p choice = (p) content.a();

					if (choice.getTag().a() == 0) {
						ac val = (ac) choice.a();

						for (int j = 0; j < val.a(); j++) {
							GeneralNameChoice entry = (GeneralNameChoice) val
									.a(j);
							if (entry.getType() == 6) {
								// storing value
								results.add(((v) entry.getValue()).toString());
							}
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (results.size() > 1 && results.get(0).startsWith(STRINGS[32])) {
			Collections.reverse(results);
		}

		return results;
	}

	public static ac wrapBytesWithAlgorithmAndParams(org.mozilla.jss.a.a id,
			byte[] data, S parameters) {

		org.mozilla.jss.asn1.j body = new org.mozilla.jss.asn1.j(data,
				0);
		ac signatureWithAlgorithm = new ac();

		signatureWithAlgorithm.a(id);
		signatureWithAlgorithm.a(new org.mozilla.jss.pkix.primitive.d(
				parameters, null));
		signatureWithAlgorithm.a(body);

		return signatureWithAlgorithm;
	}

	public static ac wrapBytesWithAlgorithm(org.mozilla.jss.a.a id,
			byte[] data) {
		org.mozilla.jss.asn1.j body = new org.mozilla.jss.asn1.j(data,
				0);
		ac signatureWithAlgorithm = new ac();

		signatureWithAlgorithm.a(id);
		signatureWithAlgorithm.a(new org.mozilla.jss.pkix.primitive.d(new S(
				STRINGS[19]), null));
		signatureWithAlgorithm.a(body);

		return signatureWithAlgorithm;
	}

	public static org.mozilla.jss.a.a createRequestWithAttributes(s publicKey,
			Name subject, ac attributes) {
		org.mozilla.jss.a.a p10Request = null;

		try {
			ax version = new ax(0);
			ab contentSequence = new ab();

			if (attributes == null) {
				attributes = new ac();
			}

			contentSequence.a(attributes);

			ac asn1PrivateKey = new ac();

			asn1PrivateKey.a(new S(STRINGS[13]));
			asn1PrivateKey.a(contentSequence);

			ac crlr = new ac();
			crlr.a(asn1PrivateKey);

			p10Request = new org.mozilla.jss.a.a(version, subject,
					publicKey, crlr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return p10Request;
	}

	public static org.mozilla.jss.a.a createEmptyRequest(s publicKey,
			Name subject) {
		org.mozilla.jss.a.a p10Request = null;

		try {
			ax version = new ax(0);
			ab contentSequence = new ab();
			contentSequence.a(new ac());

			ac asn1PrivateKey = new ac();

			asn1PrivateKey.a(new S(STRINGS[24]));
			asn1PrivateKey.a(contentSequence);

			ac attributesSequence = new ac();
			attributesSequence.a(asn1PrivateKey);

			p10Request = new org.mozilla.jss.a.a(version, subject,
					publicKey, new ac());

		} catch (Exception e) {
		}

		return p10Request;
	}

	public static org.mozilla.jss.a.a createRequestForSigner(
			RawAsnBlock signerKey, Name subject, ac attributes) {
		org.mozilla.jss.a.a p10Request = null;

		try {
			ax version = new ax(0);
			ab contentSequence = new ab();

			if (attributes == null) {
				attributes = new ac();
			}

			contentSequence.a(attributes);

			ac asn1PrivateKey = new ac();

			asn1PrivateKey.a(new S(STRINGS[24]));
			asn1PrivateKey.a(contentSequence);

			ac attributesSequence = new ac();
			attributesSequence.a(asn1PrivateKey);

			p10Request = new org.mozilla.jss.a.a(version, subject,
					signerKey, attributesSequence);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return p10Request;
	}

	public static Properties toProperties(org.mozilla.jss.pkcs7.p signer)
			throws Exception {

		Properties results = new Properties();

		ab signs = signer.h();
		for (int j = 0; j < signs.a(); j++) {
			org.mozilla.jss.pkcs7.a attr = (org.mozilla.jss.pkcs7.a) signs.a(j);

			org.mozilla.jss.asn1.i subValue = attr.b().a(0);

			if (attr.a().equals(new S(STRINGS[3]))) {
				U octets = (U) ASN1Util.decode(U.d(),
						ASN1Util.encode(subValue));

				results.setProperty(MessageManager.getMessage(STRINGS[20]),
						CommonUtils.binToHex(octets.a()));
			} else if (attr.a().equals(new S(STRINGS[34]))) {
				am time = (am) ASN1Util.decode(
						am.a_3(), ASN1Util
								.encode(subValue));
				results.setProperty(MessageManager.getMessage(STRINGS[22]),
						DateUtils.formatDate(time.a()));
			} else if (attr.a().equals(new S(STRINGS[28]))) {
				org.mozilla.jss.pkcs7.j issuerAndSerial = (org.mozilla.jss.pkcs7.j) ASN1Util.decode(
						org.mozilla.jss.pkcs7.j.c(), ASN1Util.encode(subValue));

				String content = MessageFormat.format(MessageManager.getMessage(STRINGS[0]), issuerAndSerial.a()
						.getRFC2253(), issuerAndSerial.b().toString());
				results.setProperty(MessageManager.getMessage(STRINGS[1]), content);
			} else {
				results.setProperty(attr.a().b(), CommonUtils.binToHex(ASN1Util.encode(subValue)));
			}

		}

		return results;
	}

	/**
	 * Method uses serial number and issuer to find certificate in ASN.1
	 * sequence.
	 */
	public static Certificate findMatchingCertificate(ab certs,
			org.mozilla.jss.pkcs7.j issuer) throws CodedException {
		Certificate resultCert = null;

		for (int i = 0; i < certs.a(); i++) {
			try {
				CertificateChoice cert = (CertificateChoice) certs.a(i);

				if (cert.getKind() == 0) {
					Certificate certificate = cert.getCertificate();

					boolean issuersComparision = certificate.getInfo()
							.getIssuer().getRFC2253()
							.equals(issuer.a().getRFC2253());

					if (issuersComparision) {
						boolean serialsComparision = CommonUtils.compareBuffers(
								certificate.getInfo().getSerialNumber().toByteArray(),
								issuer.b().toByteArray());

						if (serialsComparision) {
							resultCert = certificate;
							break;
						}
					}
				}

			} catch (InvalidBERException e) {
				throw new CodedException(MessageManager.getMessage(STRINGS[21]),
						1031);

			}
		}

		if (resultCert == null) {
			throw new CodedException(MessageManager
					.getMessage(STRINGS[35]), 1032);
		} else {
			return resultCert;
		}

	}

	public static void printHashes(byte[] message, boolean base64) {
		try {

			PublicProvider lib = new PublicProvider();

			byte[] hashed = lib.hashMessage(message, SupportedDigestAlgorithm.SHA1);

			if (base64) {
				System.out.println(STRINGS[33] + lib.binToB64(hashed));
			} else {
				System.out.println(STRINGS[14] + ByteArrayUtil.toHexString(hashed));
			}

			hashed = lib.hashMessage(message, SupportedDigestAlgorithm.SHA224);
			if (base64) {
				System.out.println(STRINGS[31] + lib.binToB64(hashed));
			} else {
				System.out.println(STRINGS[12] + ByteArrayUtil.toHexString(hashed));
			}

			hashed = lib.hashMessage(message, SupportedDigestAlgorithm.SHA256);

			if (base64) {
				System.out.println(STRINGS[36] + lib.binToB64(hashed));
			} else {
				System.out.println(STRINGS[23] + ByteArrayUtil.toHexString(hashed));
			}

			hashed = lib.hashMessage(message, SupportedDigestAlgorithm.SHA384);
			if (base64) {
				System.out.println(STRINGS[29] + lib.binToB64(hashed));
			} else {
				System.out.println(STRINGS[4] + ByteArrayUtil.toHexString(hashed));
			}

			hashed = lib.hashMessage(message, SupportedDigestAlgorithm.SHA512);
			if (base64) {
				System.out.println(STRINGS[11] + lib.binToB64(hashed));
			} else {
				System.out.println(STRINGS[18] + ByteArrayUtil.toHexString(hashed));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints hashed in different Canonicalization versions.
	 */
	public static void printCanonicalHashes(Node message, boolean base64) {
		try {
			System.out
					.println(STRINGS[16]);

			printHashes(XmlSerializer
					.serialize(message), base64);

			String canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N_OMMIT_COMMENTS, message);

			System.out.println(STRINGS[27]);

			printHashes(canonXml.getBytes(STRINGS[5]), base64);

			canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N_WITH_COMMENTS, message);

			System.out.println(STRINGS[15]);

			printHashes(canonXml.getBytes(STRINGS[8]), base64);

			canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, message);

			System.out.println(STRINGS[10]);

			printHashes(canonXml.getBytes(STRINGS[8]), base64);

			canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, message);

			System.out.println(STRINGS[30]);

			printHashes(canonXml.getBytes(STRINGS[8]), base64);

			canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N11_OMMIT_COMMENTS, message);

			System.out.println(STRINGS[9]);

			printHashes(canonXml.getBytes(STRINGS[8]), base64);

			canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N11_WITH_COMMENTS, message);

			System.out.println(STRINGS[2]);

			printHashes(canonXml.getBytes(STRINGS[8]), base64);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
