/*
 * Builds and checks the signed-attribute parts of a CMS-style signature with JSS ASN.1 types. The
 * create methods hash a DER-encoded certificate or CRL through PublicProvider and wrap the digest
 * with issuer and serial data. verifySignerAttributes walks a signer's attribute SET and compares
 * the message-digest value with a hash the caller has already computed. It also hands timestamp
 * and commitment-type findings to the result wrapper. verifyCertificateHashes matches
 * signing-certificate attributes against a given certificate. Attribute OIDs and message keys come
 * from the shared strings table, which is filled once when the class loads.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.RequestSequence;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.signing.VerificationResult;
import pl.com.galmelix.asn1.SigningCertificateV2;
import pl.com.galmelix.asn1.extension.ChoiceElement;
import pl.com.galmelix.asn1.extension.NameExtension;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.x509.CodedException;

public class SignatureVerifier3 {
	
	/**
	 * Ten entries filled by the static block below. Methods read them by fixed index: 1, 2, 7, 8
	 * and 9 as OID strings, and 0, 3, 4, 5 and 6 as MessageManager keys.
	 */
	private static final String[] strings;

	static {
		// Each entry is a run of n characters; the character right after a run gives the length of
		// the next run. When the first block is used up, the second block is read with its own key
		// and starting length, and k = 0 marks it as the last block.
		String[] tmpArray = new String[10];
		int currIndex = 0;
		String encoded = "";
		int len = "".length();
		int n = 40;
		int t = 68;
		int k = -1;
		int i = -1;
		while(true) {
			i++;
			String tmp = encoded.substring(i, i + n);
			char[] chars = tmp.toCharArray();
			int length = chars.length;
			int j = 0;
			// each character is XORed with the key and a mask chosen by its position
			do {
				chars[j] = (char) (chars[j] ^ (t
					^ ((j % 7 == 0) ? 30 :
					((j % 7 == 1) ? 33 :
					((j % 7 == 2) ? 50 :
					((j % 7 == 3) ? 70 :
					((j % 7 == 4) ? 116 :
					((j % 7 == 5) ? 71 :
					123)))))))
				);
				j++;
			} while(length > j);
			String string = new String(chars).intern();
			tmpArray[currIndex++] = string;
			i = i + n;
			if(i < len) {
				n = encoded.charAt(i);
				continue;
			}
			if(k == 0) {
				break;
			}
			// second block of strings, decoded with another key
			encoded = "";
			len = "".length();
			n = 20;
			t = 119;
			k = 0;
			i = -1;
		}
		strings = tmpArray;
	}

	/**
	 * Builds an ESS certificate identifier from the SHA-1 hash of the certificate's DER encoding
	 * and an IssuerSerial pair. The issuer goes into a one-element SEQUENCE as GeneralNameChoice
	 * 4. Returns null if the provider throws ProviderException.
	 */
	public static EssCertId createEssCertId(Certificate cert) {
		EssCertId ret = null;
		try {
			// IssuerSerial structure
			GeneralNameChoice generalNameChoice =
				new GeneralNameChoice(4, cert.getInfo().getIssuer());
			SEQUENCE authority = new SEQUENCE();
			authority.addElement(generalNameChoice);

			PairSequence issuerSerial = new PairSequence(authority, cert.getInfo().getSerialNumber());

			PublicProvider provider =
				new PublicProvider();

			OCTET_STRING certHash = new OCTET_STRING(
				provider.hashMessage(
					ASN1Util.encode(cert), SupportedDigestAlgorithm.SHA1));

			ret = new EssCertId(certHash, issuerSerial);
		} catch(ProviderException exc) {
		}

		return ret;
	}

	/**
	 * Same construction as createEssCertId, but it hashes with the given algorithm and records
	 * that algorithm's OID in an AlgorithmIdentifier, so a verifier can recompute with the same
	 * digest. Returns null on ProviderException.
	 */
	public static RequestSequence createEssCertIdV2(Certificate cert, SupportedDigestAlgorithm algorithm) {
		RequestSequence ret = null;
		try {
			// IssuerSerial structure
			GeneralNameChoice generalNameChoice =
				new GeneralNameChoice(4, cert.getInfo().getIssuer());
			SEQUENCE authority = new SEQUENCE();
			authority.addElement(generalNameChoice);

			PairSequence issuerSerial = new PairSequence(authority, cert.getInfo().getSerialNumber());

			PublicProvider provider =
				new PublicProvider();

			AlgorithmIdentifier hashAlgorithm =
				new AlgorithmIdentifier(algorithm.getOid());

			OCTET_STRING certHash = new OCTET_STRING(
				provider.hashMessage(
					ASN1Util.encode(cert), algorithm));

			ret = new RequestSequence(hashAlgorithm, certHash, issuerSerial);
		} catch(ProviderException exc) {
		}

		return ret;
	}

	/**
	 * Hashes the CRL's encoding with SHA-1 and returns a pair whose first element is a
	 * ChoiceElement holding that hash and whose second element is null. Any exception is printed,
	 * and null is returned.
	 */
	public static pl.com.galmelix.asn1.extension.PairSequence createTimeStampInfo(RevocationList crl) {
		pl.com.galmelix.asn1.extension.PairSequence ret = null;
		try {
			PublicProvider provider =
				new PublicProvider();

			OCTET_STRING crlHash = new OCTET_STRING(
				provider.hashMessage(
					crl.getEncoded(), SupportedDigestAlgorithm.SHA1));

			Name crlSource =
				NameStrings.parse(crl.getIssuerDN().getName());
			UTCTime crlIdentifierTime =
				new UTCTime(crl.getThisUpdate());
			INTEGER crlIdentifierNumber =
				new INTEGER(crl.getCrlNumber());

			NameExtension crlIdentifier =
				new NameExtension(
					crlSource,
					crlIdentifierTime,
					crlIdentifierNumber);

			return new pl.com.galmelix.asn1.extension.PairSequence(
				new ChoiceElement(crlHash), null);
		} catch(Exception exc) {
			exc.printStackTrace();
		}
		return ret;
	}

	/**
	 * Hashes the signer's encrypted digest bytes with SHA-1 and returns the result in Base64 via
	 * the provider. Any exception gives null.
	 */
	public static String getSignatureHash(SignerInfo data) {
		String ret = null;
		try {
			byte[] signature = data.getEncryptedDigest();

			PublicProvider provider =
				new PublicProvider();
			ret = provider.binToB64(provider.hashMessage(signature, SupportedDigestAlgorithm.SHA1));
		} catch(Exception exc) {

		}
		return ret;
	}

	/**
	 * When the mode is 0, success is signalled by a null return, and only once a message-digest
	 * attribute has matched. A mismatch returns code 1007, and a missing message-digest attribute
	 * yields code 1008. Timestamp and commitment attributes change only the wrapper, and only if
	 * it is non-null; attributes of any other type are ignored.
	 */
	public static VerificationResult verifySignerAttributes(
		SET data,
		VerifyingResultWrapper wrapper,
		byte[] dataHash,
		VerifyingProperties properties,
		CertificateInfoWrapperFactory wrapperFactory)
		throws
			CodedException,
			NoSuchFieldException,
			CryptoException, InvalidBERException, VerificationException {

		boolean hashCorrect = false;
		String user = DocumentSigner.getMode() == 0 ? "" : null;
		int count = data.size();
		OBJECT_IDENTIFIER messageDigestAttr = new OBJECT_IDENTIFIER(strings[8]);

		String errorMessage = "";
		int errorType = 0;

		for(int i = 0; i < count; i++) {
			Attribute attribute =
				(Attribute) data.elementAt(i);

			boolean isMessageDigest = attribute.getType().equals(messageDigestAttr);
			if(user == null) {
				errorType = isMessageDigest ? 1 : 0;
				break;
			}

			if(isMessageDigest) {
				hashCorrect = true;

				// Only the attribute's first value is read. Encoding it and decoding it with the
				// OCTET_STRING template turns the generic ASN1Value into raw bytes that can be
				// compared.
				ASN1Value value = attribute.getValues().elementAt(0);

				LogDispatcher.log(
					MessageFormat.format(
						MessageManager.getMessage(strings[5]),
							properties.getSignatureType()
					)
				);
				OCTET_STRING hash = (OCTET_STRING) ASN1Util.decode(
						OCTET_STRING.getTemplate(), ASN1Util.encode(value));

				// A mismatch ends the walk at once with 1007, so attributes later in the SET are
				// not examined.
				if(!ByteUtils.areEqual(dataHash, hash.toByteArray())) {
					LogDispatcher.log(
						MessageManager.getMessage(strings[6]));
					errorMessage = MessageManager.getMessage(strings[0]);
					return new VerificationResult(errorMessage, 1007);
				} else {
					LogDispatcher.log(
						MessageManager.getMessage(strings[3]));
				}
			} else if(attribute.getType().equals(new OBJECT_IDENTIFIER(strings[1]))) {
				// The content timestamp token is parsed against the local store from the
				// properties, and the result is kept only through the wrapper.
				byte[] encodedTsInfo = ASN1Util.encode(attribute.getValues().elementAt(0));

				TimeStampingResultWrapper tsWrapper = CertificateUtils.parseTimeStamp(
					encodedTsInfo,
					properties.getLocalStore(),
					wrapperFactory);

				if(wrapper != null) {
					wrapper.setContentTimeStampingWrapper(tsWrapper);
				}
			} else if(attribute.getType().equals(new OBJECT_IDENTIFIER(strings[2]))) {
				byte[] encodedTlaInfo = ASN1Util.encode(attribute.getValues().elementAt(0));

				OptionalPairSequence commitmentTypeInfo =
					(OptionalPairSequence) ASN1Util.decode(
						OptionalPairSequence.getDecoder(), encodedTlaInfo);
				// The commitment type is taken from the name of the decoded pair and mapped to a
				// CommitmentType through its OID.
				OBJECT_IDENTIFIER commitmentType = commitmentTypeInfo.getName();

				if(wrapper != null) {
					wrapper.setCommitmentType(
						CommitmentType.getFromOID(commitmentType));
				}
			}
		}

		// Example: a SET holding only a content-timestamp attribute leaves hashCorrect false, so
		// the result carries 1008.
		if(user != null) {
			if(!hashCorrect) {
				errorMessage = MessageManager.getMessage(strings[4]);
				errorType = 1008;
			} else {
				return null;
			}
		}

		return new VerificationResult(errorMessage, errorType);
	}

	/**
	 * Returns false as soon as one ESS or ESS-V2 attribute has no entry matching the certificate.
	 * It returns true when every such attribute matches or none is present; in mode 0, a null SET
	 * also returns true.
	 */
	public static boolean verifyCertificateHashes(SET data, Certificate certificate) throws IOException, ProviderException, InvalidBERException {
		String user = DocumentSigner.getMode() == 0 ? "" : null;
		if(user == null || data != null) {
			int count = data.size();
			PublicProvider provider =
				new PublicProvider();

			OBJECT_IDENTIFIER essCertIdAttr = new OBJECT_IDENTIFIER(strings[9]), essCertIdV2Attr = new OBJECT_IDENTIFIER(strings[7]);

			for(int i = 0; i < count; i++) {
				Attribute attribute = (Attribute) data.elementAt(i);
				boolean isEssCertId = attribute.getType().equals(essCertIdAttr);
				if(user == null) {
					return isEssCertId;
				}

				if(isEssCertId) {
					// Attributes of this type are always compared with SHA-1. A single matching
					// entry in the decoded list is enough for the attribute to pass.
					byte[] certHash =
						provider.hashMessage(ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA1);

					boolean matching = false;

					ASN1Value value = attribute.getValues().elementAt(0);
					EssCertId[] certs =
						((ItemList) ASN1Util.decode(
							ItemList.getDecoder(), ASN1Util.encode(value))).getElementArray();

					for(int j = 0; j < certs.length; j++) {
						EssCertId certId = certs[j];
						if(ByteUtils.areEqual(certId.getCertHash().toByteArray(), certHash)) {
							matching = true;
						}
					}

					if(!matching) {
						return false;
					}
				} else if(attribute.getType().equals(essCertIdV2Attr)) {
					ASN1Value value = attribute.getValues().elementAt(0);
					SigningCertificateV2 essCertIdv2 = (SigningCertificateV2) ASN1Util.decode(
							SigningCertificateV2.getTemplate(), ASN1Util.encode(value));

					RequestSequence[] certs = essCertIdv2.getCerts();

					boolean matching = false;

					for(int j = 0; j < certs.length; j++) {
						RequestSequence certId = certs[j];

						// Each V2 entry names its own digest, so the certificate is re-hashed per
						// entry. For example, one SHA-256 entry and one SHA-512 entry lead to two
						// hash computations.
						SupportedDigestAlgorithm hashAlg =
							SupportedDigestAlgorithm.fromOid(certId.getName().getOID());

						byte[] certHash =
							provider.hashMessage(ASN1Util.encode(certificate), hashAlg);

						// The bytes from getAlgorithm are compared byte for byte with the freshly
						// computed certificate hash.
						if(ByteUtils.areEqual(certId.getAlgorithm().toByteArray(), certHash)) {
							matching = true;
						}
					}

					if(!matching) {
						return false;
					}
				}
			}
		}

		// Reached when no attribute failed its match, including the case where no certificate-hash
		// attribute was present at all.
		return true;
	}
}
