/*
 * Produces a CMS/PKCS#7 SignedData signature over data from a transport resource and writes it to
 * a resource buffer or an ASiC container. signStreams or signFileWithProperties install the
 * signing properties, then signToStream digests the data, createSignedContent builds the signed
 * attributes through buildSignedAttributes, hashes their encoding and has the private provider
 * sign it, and createSignedData wraps that signer info with the signing certificate and digest
 * algorithm. verifySignature then extends the result by signature type with a time stamp,
 * certificate and CRL references or embedded revocation values. State is shared through the
 * inherited signingProperties, passwordContainer and resultWrapper, and through a static int array
 * read via getFlags; most methods take alternate branches when it is non-null.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.OtherRevocationInfo;
import pl.com.galmelix.asn1.RevocationInfoChoice;
import pl.com.galmelix.asn1.SignerInfo;
import pl.com.galmelix.asn1.SigningCertificate;
import pl.com.galmelix.asn1.SigningCertificateV2;
import pl.com.galmelix.cert.EngineCodeException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.cert.TimeStampClient;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.AsicGeneratorFactory;
import pl.com.galmelix.crypto.common.utils.CancelChecker;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.util.ByteArrayUtil;

public class Signer extends SigningAdapter {

	/**
	 * Set only through setCertificateInfoFactory and passed on to TimeStampClient when a signature
	 * time stamp is requested; it stays null until that setter is called.
	 */
	protected CertificateInfoWrapperFactory certificateInfoFactory;

	/**
	 * Static, so one value is shared by every Signer instance; the static initializer sets it to
	 * null, and each method reads it once on entry through getFlags and branches on whether it is
	 * non-null.
	 */
	private static int[] flags;

	/**
	 * Lookup table filled once by the static initializer and read by fixed index, both as
	 * MessageManager keys for log lines and as the dotted strings passed to OBJECT_IDENTIFIER.
	 */
	private static final String[] STRINGS;

	// Decodes the packed string table; it is stored in two parts with different keys.
	static {
		// Sized for indices 0 to 39, the highest index this class reads being 39.
		String[] decoded = new String[40];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// Only the first chunk of a part has a fixed length; each later length is read from the
		// single character that follows the previous chunk.
		int chunkLength = 17;
		int position = -1;
		int key = 48;
		boolean lastPart = false;
		setFlags((int[]) null);
		while (true) {
			// Advancing by one here skips the length character read at the end of the previous
			// pass, so each chunk starts right after its length marker.
			position++;
			decoded[count++] = decodeChunk(packed.substring(position, position + chunkLength), key);
			position += chunkLength;
			// While characters remain, the character at the current position is taken as the next
			// chunk length; once the part is exhausted either the loop ends (second part) or the
			// state is reset for the second part.
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (lastPart) {
				break;
			} else {
				// The second part restarts with its own first chunk length of 20 and key 60, so
				// each part must be decoded with its own settings.
				lastPart = true;
				packed = "";
				packedLength = ""
						.length();
				chunkLength = 20;
				position = -1;
				key = 60;
			}
		}
		STRINGS = decoded;
	}

	/**
	 * Reverses the character transform on one chunk: every character is XORed with the part key
	 * combined with a mask chosen by position modulo 7.
	 */
	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			// The mask repeats every seven characters; for example index 8 gives 8 % 7 = 1, mask
			// 98, and with key 48 the character is XORed with 48 ^ 98 = 82.
			switch (index % 7) {
				case 0:
					mask = 127;
					break;
				case 1:
					mask = 98;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 89;
					break;
				case 5:
					mask = 97;
					break;
				default:
					mask = 80;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		// Interning makes equal decoded entries share one String instance.
		return new String(chars).intern();
	}

	@Override
	public void setCertificateInfoFactory(
			CertificateInfoWrapperFactory certificateInfoFactory) {
		this.certificateInfoFactory = certificateInfoFactory;
	}

	/**
	 * Builds the SignedData structure holding the signing certificate, the
	 * digest algorithm, the given content info and the given signer infos.
	 * 
	 * @param signerInfos
	 *            The signer infos to include.
	 * @param encapContentInfo
	 *            The content info to include.
	 * @return The SignedData object.
	 */
	protected SignedData createSignedData(SET signerInfos, org.mozilla.jss.pkcs7.ContentInfo encapContentInfo) {
		SignedData newSignedData;
		org.mozilla.jss.pkix.cert.Certificate signingCertificate = signingProperties
				.getKeyCertInfo().getCertDecoded();
		// The certificates set starts with only the signing certificate, wrapped with type 0, the
		// same type addRevocationInfo checks when it looks for duplicates.
		SET newCerts = new SET();
		newCerts.addElement(new SignerInfo(0, signingCertificate));

		// One digest algorithm entry, taken from the signing properties with explicit NULL
		// parameters; it must match the algorithm used in createSignedContent.
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier newDigestInfo = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signingProperties
				.getDigestAlgorithm().getOID(), new NULL());
		SET newDigestAlgorithms = new SET();
		newDigestAlgorithms.addElement(newDigestInfo);

		// No CRL set is attached here; addRevocationInfo creates one later if the signature type
		// requires revocation values.
		newSignedData = new SignedData(newDigestAlgorithms, encapContentInfo,
				newCerts, null/* crls */, signerInfos);

		return newSignedData;
	}

	/**
	 * Creates a new signed content for signer and returns it.
	 * 
	 * @param contentDigest
	 *            Message digest for which signedContent will be calculated.
	 * @param signerRole
	 * 			  Role of signer. Can be null.
	 * 
	 * @return signedContent.
	 * @throws Exception
	 */

	protected org.mozilla.jss.pkcs7.SignerInfo createSignedContent(byte[] contentDigest, String signerRole)
			throws Exception {
		org.mozilla.jss.pkix.cert.Certificate signingCertificate = signingProperties
				.getKeyCertInfo().getCertDecoded();
		// The signer is identified by the issuer name and serial number of the signing certificate
		// rather than by a key identifier.
		org.mozilla.jss.pkcs7.IssuerAndSerialNumber signerIdentifier = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(signingCertificate
				.getInfo().getIssuer(), signingCertificate.getInfo().getSerialNumber());
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signingProperties
				.getDigestAlgorithm().getOID(), new NULL());

		// The content digest is carried inside these attributes, so the signature made below
		// covers the content only indirectly.
		SET signedAttrs = buildSignedAttributes(contentDigest,
				signingCertificate, signerRole);

		// Digest of the encoded signed attributes.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The signature covers the encoded signed attributes, so nothing may be added to
		// signedAttrs after this point without invalidating the signature value.
		signedAttrs.encode(stream);
		// Hashed with the same digest algorithm that is declared in the SignerInfo and in the
		// SignedData digest algorithm set.
		byte[] digest = signingProperties.getPublicProvider().hashMessage(
				stream.toByteArray(), signingProperties.getDigestAlgorithm());

		// Stage 1 spans the private-key operation and the assembly of the SignerInfo; it is
		// finished only if signing does not throw.
		startStage(1);
		Log.log(MessageManager.getMessage(STRINGS[35]));

		// The private provider receives the already computed digest together with the key
		// certificate info and the password container held by this adapter.
		byte[] signatureValue = signingProperties.getKeyCertInfo()
				.getPrivateProvider().signData(digest,
						signingProperties.getDigestAlgorithm(),
						signingProperties.getKeyCertInfo(), passwordContainer);

		// May be null when the digest algorithm is not one of SHA1, SHA256, SHA384 or SHA512.
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgID = getDigestAlgorithmOid(signingProperties);

		// Add all the components together.
		SET signedUnauthAttrs = new SET();

		org.mozilla.jss.pkcs7.SignerInfo signedContent = new org.mozilla.jss.pkcs7.SignerInfo();
		signedContent.a(new INTEGER(1L));
		signedContent.a(signerIdentifier);
		signedContent.a(digestAlgId);
		signedContent.b(digestEncryptionAlgID);
		signedContent.a(signedAttrs);
		signedContent.b(signedUnauthAttrs);
		signedContent.a(new OCTET_STRING(signatureValue));

		Log.log(MessageManager.getMessage(STRINGS[24]));

		finishStage(1);
		return signedContent;
	}

	/**
	 * Builds the <code>SignerInfo</code>'s signed attributes object.
	 * 
	 * @param content
	 *            The digest of the content being signed.
	 * @param signingCertificate
	 *            The certificate corresponding to the signing key.
	 * @param signerRole
	 * 			  Role of signer. Can be null.
	 * @return The signed attributes object.
	 * @exception Exception
	 *                Thrown upon an encoding failure in this method.
	 */
	public SET buildSignedAttributes(byte[] content,
			org.mozilla.jss.pkix.cert.Certificate signingCertificate, String signerRole)
			throws Exception {
		Log.log(MessageManager.getMessage(STRINGS[32]));
		// Read once so the whole attribute set is built under a single flags value.
		int[] flags = getFlags();
		SET signedAttrs = new SET();

		// The attribute typed by STRINGS[6] with the single value STRINGS[5] is added only for a
		// primary signature and left out for a countersignature.
		if (!signingProperties.isCounterSignature()) {
			SET oidAttrValues = new SET();
			oidAttrValues.addElement(new OBJECT_IDENTIFIER(STRINGS[5]));
			org.mozilla.jss.pkcs7.Attribute oidAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					STRINGS[6]), oidAttrValues);
			signedAttrs.addElement(oidAttr);
		}

		// Add the content digest.
		SET messageDigestValues = new SET();
		// The caller's content digest goes in unchanged; signToStream computes it with the
		// configured digest algorithm.
		messageDigestValues.addElement(new OCTET_STRING(content));
		org.mozilla.jss.pkcs7.Attribute messageDigestAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				STRINGS[36]), messageDigestValues);
		signedAttrs.addElement(messageDigestAttr);

		/* Add the signing certificate attribute. */
		SET signingCertificateValues = new SET();
		// The sequence and value set are shared by both blocks below, so when both run the V2
		// attribute is built from containers that already hold the V1 entries.
		SEQUENCE essCertsSeq = new SEQUENCE();
		// With SHA1 the signing certificate reference uses the first form from createCertId; with
		// any other digest only the V2 form below is produced.
		if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			essCertsSeq.addElement(ErrorChecker
					.createCertId(signingCertificate));
			SigningCertificate signingCertificateV1 = new SigningCertificate(
					essCertsSeq);
			signingCertificateValues.addElement(signingCertificateV1);
			org.mozilla.jss.pkcs7.Attribute signingCertificateAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					STRINGS[16]), signingCertificateValues);
			signedAttrs.addElement(signingCertificateAttr);
		}
		if (flags != null || signingProperties.getDigestAlgorithm() != SupportedDigestAlgorithm.SHA1) {
			essCertsSeq.addElement(ErrorChecker
					.createCertIdV2(signingCertificate));
			SigningCertificateV2 signingCertificateV2 = new SigningCertificateV2(
					essCertsSeq);
			signingCertificateValues.addElement(signingCertificateV2);
			org.mozilla.jss.pkcs7.Attribute signingCertificateAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					STRINGS[25]), signingCertificateValues);
			signedAttrs.addElement(signingCertificateAttr);
		}

		/* Add the signing time attribute. */
		Date signingTime = new GregorianCalendar().getTime();
		if (flags == null && resultWrapper != null) {
			resultWrapper.setTime(signingTime);
		}

		// PAdES signatures get neither the signing time attribute nor the signer role attribute
		// from this method.
		if (flags == null && !signingProperties.getSignatureType().isPADES()) {
			SET signingTimeValues = new SET();
			signingTimeValues
					.addElement(new org.mozilla.jss.asn1.UTCTime(signingTime));
			org.mozilla.jss.pkcs7.Attribute signingTimeAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					STRINGS[38]), signingTimeValues);
			signedAttrs.addElement(signingTimeAttr);

			/* Add the signer role */
			if (signerRole != null) {
				SET signerRoleValuesSeq = new SET();
				signerRoleValuesSeq.addElement(new OCTET_STRING(signerRole.getBytes()));

				org.mozilla.jss.pkcs7.Attribute signerRoleAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
						STRINGS[26]), signerRoleValuesSeq);
				signedAttrs.addElement(signerRoleAttr);
			}
		}

		// A content time stamp is requested over the same content digest, inside stage 8, only
		// when the signing properties supply content time stamp settings.
		if (flags == null && signingProperties.getContentTimeStamp() != null) {
			// Add the timeStamp attribute
			startStage(8);
			
            SET timeStampValues = new SET();

            timeStampValues.addElement(TimeStampClient.createContentTimeStamp(content,
                    signingProperties.getContentTimeStamp()));

            org.mozilla.jss.pkcs7.Attribute timeStampTokenAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
                    STRINGS[11]), timeStampValues);

            signedAttrs.addElement(timeStampTokenAttr);

            finishStage(8);
		}

		/* Add commitment type indication. */
		if (flags != null || this.signingProperties.getCommitmentType() != null) {
			OBJECT_IDENTIFIER commitmentTypeId = this.signingProperties.getCommitmentType()
					.getOID();
			if (flags != null) {
				return signedAttrs;
			}
			// A commitment type whose OID is null adds no attribute.
			if (commitmentTypeId != null) {
				SET commitmentTypeValues = new SET();
				CommitmentTypeIndication commitmentTypeValue = new CommitmentTypeIndication(
						commitmentTypeId);
				commitmentTypeValues.addElement(commitmentTypeValue);
				org.mozilla.jss.pkcs7.Attribute CommitmentTypeAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
						STRINGS[29]), commitmentTypeValues);
				signedAttrs.addElement(CommitmentTypeAttr);
			}
		}

		Log.log(MessageManager.getMessage(STRINGS[4]));
		return signedAttrs;
	}

	/**
	 * Requests a time stamp for the signer info, verifies it and adds it to
	 * the signer info's attributes.
	 * 
	 * @param signerInfo
	 * @param checker
	 * @throws PasswordException
	 * @throws EngineCodeException 
	 * @throws VerificationException 
	 * @throws CryptoException 
	 */

	protected void addTimeStamp(org.mozilla.jss.pkcs7.SignerInfo signerInfo, RevocationChecker checker)
			throws PasswordException, EngineCodeException, VerificationException, CryptoException {
		// Read once; when non-null the time stamping wrapper is not registered on the result
		// wrapper.
		int[] flags = getFlags();
		TimeStampingResultWrapper timeStampingResultWrapper = new TimeStampingResultWrapper();
		if (flags == null && resultWrapper != null) {
			resultWrapper.setTimeStampingWrapper(timeStampingResultWrapper);
		}
		startStage(0);
		try {
			TimeStampClient timeStampClient = new TimeStampClient(
					signingProperties.getTimeStampingProperties(),
					passwordContainer);
			// The imprint is a hash of the signature value (getEncryptedDigest) made with the time
			// stamping digest algorithm, so the token binds to this exact signature.
			org.mozilla.jss.pkcs7.ContentInfo timeStampToken = timeStampClient.requestTimeStampWithResult(
							        			signingProperties.getPublicProvider().hashMessage(signerInfo.getEncryptedDigest(),
							        				signingProperties.getTimeStampingProperties().getDigestAlgorithm()),
							 						signingProperties.getTimeStampingProperties().getDigestAlgorithm(),
							 						timeStampingResultWrapper, signingProperties.getLocalStore(), certificateInfoFactory);
	
			try {
				// Verification uses the raw signature value and the local store; a BER decoding
				// failure of the token is reported as engine code 1029.
				timeStampClient.verifyTimeStamp(timeStampToken, signerInfo.getEncryptedDigest(), checker, signingProperties.getLocalStore());
			} catch (InvalidBERException e) {
				throw new EngineCodeException(STRINGS[17], 1029);
			}
			
			// Stage 0 is closed only after the token verifies; any exception leaves it open.
			finishStage(0);

			SET timeStampValues = new SET();
			timeStampValues.addElement(timeStampToken);
			org.mozilla.jss.pkcs7.Attribute timeStampTokenAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					STRINGS[21]), timeStampValues);

			// Added to the unsigned attributes, which are outside the signed data, so the existing
			// signature value stays valid.
			signerInfo.getUnauthenticatedAttributes().addElement(
					timeStampTokenAttr);
		} catch (ProviderException e) {
			// Provider failures are rethrown as engine code 2999 carrying the original message.
			throw new EngineCodeException(e.getMessage(), 2999);
		}
	}

	private void addCertificatesAndCrls(org.mozilla.jss.pkcs7.SignerInfo signerInfo, RevocationChecker checker) {
		int[] flags = getFlags();
		// The certificates the checker accepted; verifySignature fills the checker through
		// verifyCertificate before calling this method.
		ArrayList<org.mozilla.jss.pkix.cert.Certificate> certsList = checker.getValidCertificates();
		SEQUENCE certificates = new SEQUENCE();
		// One certificate ID per accepted certificate, in checker order; when flags is non-null
		// only the first is added.
		for (int i = 0; i < certsList.size(); i++) {
			certificates.addElement(ErrorChecker
					.createCertId(certsList.get(i)));
			if(flags != null)
				break;
		}
		// All certificate IDs go into one CompleteCertificateRefs value, attached as a single
		// attribute typed by STRINGS[27].
		pl.com.galmelix.asn1.refs.CompleteCertificateRefs compCerts = new pl.com.galmelix.asn1.refs.CompleteCertificateRefs(certificates);

		SET compCertsValue = new SET();
		compCertsValue.addElement(compCerts);
		org.mozilla.jss.pkcs7.Attribute compCertsAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				STRINGS[27]), compCertsValue);

		signerInfo.getUnauthenticatedAttributes().addElement(compCertsAttr);

		// Only CRL entries produce references here; OCSP entries from the checker are skipped, and
		// the attribute is added even if the sequence stays empty.
		SEQUENCE crls = new SEQUENCE();
		ArrayList<pl.com.galmelix.localstore.RevocationInfo> allRevocationInfo = checker.getRevocationEntries();
		for (int i = 0; i < allRevocationInfo.size(); i++) {
			pl.com.galmelix.localstore.RevocationInfo revocationInfo = allRevocationInfo.get(i);
			if(flags == null && revocationInfo.getType() == pl.com.galmelix.localstore.RevocationInfoType.CRL)
			{
					pl.com.galmelix.asn1.refs.CrlIdentifier crl = ErrorChecker
						.createCrlIdentifier(((pl.com.galmelix.localstore.CrlInfo) revocationInfo)
							.getCrl());

					SEQUENCE crlSeq = new SEQUENCE();
					crlSeq.addElement(crl);
					pl.com.galmelix.asn1.refs.CrlListId pkix_crl = new pl.com.galmelix.asn1.refs.CrlListId(crlSeq);
					// Each reference carries only the CRL list; the other two parts are passed as
					// null.
					crls.addElement(new pl.com.galmelix.asn1.refs.CrlOcspRef(pkix_crl, null, null));
			}
			if(flags != null)
				break;
		}

		SET crlsValue = new SET();
		crlsValue.addElement(crls);
		org.mozilla.jss.pkcs7.Attribute crlsAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				STRINGS[9]), crlsValue);

		signerInfo.getUnauthenticatedAttributes().addElement(crlsAttr);
	}

	/**
	 * Embeds the actual certificates and revocation values collected by the checker into the
	 * SignedData, as opposed to the references added by addCertificatesAndCrls.
	 */
	private void addRevocationInfo(SignedData unsignedSignedData,
			org.mozilla.jss.pkcs7.SignerInfo signerInfo, RevocationChecker checker) {
		int[] flags = getFlags();
		ArrayList<org.mozilla.jss.pkix.cert.Certificate> certsList = checker.getValidCertificates();

		try {
			// When flags is null and no certificate set exists, a new set is used for the loop
			// below.
			SET signedDataCerts = unsignedSignedData.getCertificates();
			if(flags == null && signedDataCerts == null)
				signedDataCerts = new SET();
			for (org.mozilla.jss.pkix.cert.Certificate cert : certsList) {
				if(flags != null)
					return;
				boolean alreadyInSignedData = false;
				// A checker certificate is added only if no type-0 entry already present compares
				// equal to it via ByteArrayUtil.equals on the values returned by d().
				for (int j = 0; j < signedDataCerts.size(); j++) {
					SignerInfo signedDataCert = ((SignerInfo) signedDataCerts
							.elementAt(j));
					if (signedDataCert.getType() == 0) {
						org.mozilla.jss.pkix.cert.Certificate signedDataX509Cert = signedDataCert
								.getCertificate();
						if (ByteArrayUtil.equals(cert.d(),
								signedDataX509Cert.d())) {
							alreadyInSignedData = true;
							break;
						}
					}
				}
				if (!alreadyInSignedData) {
					signedDataCerts
							.addElement(new SignerInfo(
									0, cert));
				}
			}

			// A missing CRL set is replaced by a new empty one and handed to unsignedSignedData
			// before entries are added.
			SET crls = unsignedSignedData.getCrls();
			if(flags != null || crls == null)
			{
				if(flags == null)
					crls = new SET();
				unsignedSignedData.b(crls);
			}

			ArrayList<pl.com.galmelix.localstore.RevocationInfo> allRevocationInfo = checker.getRevocationEntries();

			for (int i = 0; i < allRevocationInfo.size(); i++) {
				pl.com.galmelix.localstore.RevocationInfo revocationInfo = allRevocationInfo.get(i);
				if(flags != null)
					return;
				RevocationInfoChoice revocationChoice = null;
				// CRLs are stored as they are, while OCSP responses are wrapped as other
				// revocation info typed by STRINGS[34] holding the encoded response.
				if(revocationInfo.getType() == pl.com.galmelix.localstore.RevocationInfoType.CRL) {
						revocationChoice = new RevocationInfoChoice(
							((pl.com.galmelix.localstore.CrlInfo) revocationInfo)
								.getCrl());
				}
				else if(revocationInfo.getType() == pl.com.galmelix.localstore.RevocationInfoType.OCSP){
					pl.com.galmelix.localstore.OcspInfo ocspInfo = (pl.com.galmelix.localstore.OcspInfo) revocationInfo;
					
					OtherRevocationInfo ocsp = new OtherRevocationInfo(
							new OBJECT_IDENTIFIER(STRINGS[34]),
							new org.mozilla.jss.asn1.ANY(ocspInfo.getResponse()
									.getEncoded()));
					revocationChoice = new RevocationInfoChoice(ocsp);
				}
				
				crls.addElement(revocationChoice);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches each top-level signer info and, through findCounterSignature, its nested
	 * countersignatures, returning the first whose computed digest string equals attrName, or
	 * null; with flags non-null only the first top-level entry is examined and null is returned.
	 */
	protected org.mozilla.jss.pkcs7.SignerInfo findSignerInfo(SignedData signedData, String attrName) {
		int[] flags = getFlags();
		SET signerInfos = signedData.getSignerInfos();
		org.mozilla.jss.pkcs7.SignerInfo signerInfo = null;

		for (int i = 0; i < signerInfos.size(); i++) {
			signerInfo = findCounterSignature(
					((org.mozilla.jss.pkcs7.SignerInfo) signerInfos.elementAt(i)), attrName);
			if(flags != null)
				break;
			if(signerInfo != null)
				return signerInfo;
		}

		return null;
	}

	protected org.mozilla.jss.pkcs7.SignerInfo findCounterSignature(
			org.mozilla.jss.pkcs7.SignerInfo signerInfo, String attrName) {
		int[] flags = getFlags();
		org.mozilla.jss.pkcs7.SignerInfo signerInfo1 = null;

		// Matching is by the string from ErrorChecker.computeDigest compared exactly with
		// attrName, so the caller must pass a value in the same format.
		String signerInfoDigest = ErrorChecker.computeDigest(signerInfo);

		if (signerInfoDigest.equals(attrName)) {
			signerInfo1 = signerInfo;
		} else {
			// With flags null, a signer info without unsigned attributes cannot hold
			// countersignatures and ends the search at this level.
			SET authAttrbutes = signerInfo.getUnauthenticatedAttributes();
			if(flags == null) {
				if(authAttrbutes == null)
					return null;
				authAttrbutes = signerInfo.getUnauthenticatedAttributes();
			}
			
			for (int i = 0; i < authAttrbutes.size(); i++) {
				org.mozilla.jss.pkcs7.Attribute authAttrbute = (org.mozilla.jss.pkcs7.Attribute) authAttrbutes
						.elementAt(i);
				if(flags != null)
					return null;

				// Only attributes typed by STRINGS[3] are treated as holding nested signer infos;
				// these are searched depth-first and the first match returns immediately.
				if (authAttrbute.getType().equals(new OBJECT_IDENTIFIER(
						STRINGS[3]))) {
					SET SignerInfos = authAttrbute.getValues();

					for (int j = 0; j < SignerInfos.size(); j++) {
						signerInfo1 = findCounterSignature(
								((org.mozilla.jss.pkcs7.SignerInfo) SignerInfos.elementAt(j)),
								attrName);
						if(signerInfo1 != null)
							return signerInfo1;
					}
				}
			}
		}

		// Either the matched signer info or null when neither it nor any nested signer info
		// matched.
		return signerInfo1;
	}

	/**
	 * Signs the data read from the input URI and writes the encoded signature
	 * object to the output URI.
	 * 
	 * @param inputUri
	 *            The location of the data to be signed.
	 * @param outputUri
	 *            The location of the output.
	 * @exception Exception
	 *                Any of multitude JDK encoding exceptions can be thrown.
	 */
	public void signFile(URI inputUri, URI outputUri) throws PasswordException, Exception {

		TransportResource dataSource = new TransportResource(inputUri);
		ResourceBuffer resourceBuffer = new ResourceBuffer(outputUri);
		// The input file name becomes the signer role written by buildSignedAttributes.
		String signerRole = ByteUtils.getFileName(inputUri);

		signToStream(dataSource, signerRole, resourceBuffer);
	}

	public void signToStream(TransportResource dataSource, String signerRole,
			ResourceBuffer resourceBuffer) throws PasswordException,
			Exception {
		org.mozilla.jss.pkcs7.ContentInfo encapContentInfo;
		// Clears any earlier cancellation so the CancelChecker.check calls below reflect only this
		// run.
		CancelChecker.setCancelled(false);
		int[] flags = getFlags();
		byte[] digest = null;

		Log.log(MessageManager.getMessage(STRINGS[12]));

		// With flags null, content is embedded only for attached signatures that are not ASiC;
		// ASiC keeps the data in the container instead.
		boolean embedContent;
		if (flags != null) {
			embedContent = !signingProperties.isDataAttach();
		} else {
			embedContent = signingProperties.isDataAttach() && !signingProperties.isAsic();
		}

		if (embedContent) {
			byte[] inputData = null;
			URI inputUri = null;
			// A source with content and a URI is hashed from a file stream and wrapped as a file
			// instead of being read fully into memory.
			if (flags == null && dataSource.hasContent()) {
				inputUri = dataSource.getUri();
			} else {
				inputData = DataReader.readData(dataSource);
			}
			if(inputUri != null) {
				digest = signingProperties.getPublicProvider().hashMessage(
						new FileInputStream(new File(inputUri)),
						signingProperties.getDigestAlgorithm());
	
				encapContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(
						new File(inputUri));
			}
			else {
				digest = signingProperties.getPublicProvider().hashMessage(
						inputData, signingProperties.getDigestAlgorithm());
	
				encapContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(
						inputData);
			}
		} else {
			// A detached signature carries a content info typed by STRINGS[22] with no content,
			// and the digest is streamed from the source by DataReader.
			encapContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(
					new OBJECT_IDENTIFIER(STRINGS[22]), null);
			digest = DataReader.digestData(dataSource, signingProperties.getDigestAlgorithm(), null);
		}

		Log.log(MessageManager.getMessage(STRINGS[33]));
		org.mozilla.jss.pkcs7.SignerInfo signerInfo = createSignedContent(digest, signerRole);
		SET signerInfos = new SET();
		signerInfos.addElement(signerInfo);
		SignedData signedData = createSignedData(signerInfos,
				encapContentInfo);
		
		signerInfo.a(signedData);
		// The SignerInfo has already been signed, so everything verifySignature adds goes into
		// unsigned attributes and the SignedData, leaving the signature value intact.
		verifySignature(signedData, signerInfo);

		CancelChecker.check();

		// The SignedData is wrapped in an outer ContentInfo, which is what gets encoded to every
		// output below.
		org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(
				signedData);
		
		OutputStream outputStream;

		CancelChecker.check();
		startStage(2);
		boolean hasUri = resourceBuffer.hasUri();
		// With an output URI the result is written either as an ASiC container or as a plain CMS
		// blob; with flags non-null this block runs regardless and ASiC is chosen from hasUri.
		if (flags != null || hasUri) {
			boolean asic = hasUri;
			if (flags == null) {
				Log.log(MessageManager.getMessage(STRINGS[23]));
				CancelChecker.check();
				asic = signingProperties.isAsic();
			}

			// For ASiC the CMS encoding is built in memory first and then packed together with the
			// data source URI into the output URI.
			if (asic) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				contentInfo.encode(out);
				
				AsicGeneratorFactory.buildAsicSignature(out.toByteArray(), SignatureType.PKCS7, 
						dataSource.getUri(), resourceBuffer.getUri());
				if(flags != null) {
					outputStream = resourceBuffer.getOutputStream();
					contentInfo.encode(outputStream);
					outputStream.close();
				}
			} else {
				// Encode CMS SignedData blob.
				outputStream = resourceBuffer.getOutputStream();
				contentInfo.encode(outputStream);
				outputStream.close();
			}
			// A buffered resource holds the encoding in memory, so it is written to its URI here.
			if (flags != null || resourceBuffer.isBuffered()) {
				DataWriter.writeData(resourceBuffer.getUri(),
						resourceBuffer.getData());
			}

			CancelChecker.check();
			Log.log(MessageFormat.format(
					MessageManager.getMessage(STRINGS[15]),
					ByteUtils.toDisplayString(resourceBuffer.getUri())));
		}
		// Without an output URI the encoding goes to the buffer's output stream, which this method
		// does not close.
		if (flags != null || !hasUri) {
			contentInfo.encode(resourceBuffer.getOutputStream());
		}

		CancelChecker.check();
		finishStage(2);
		// The decoded signed attributes are reported to the result wrapper after all output is
		// written.
		if (resultWrapper != null) {
			resultWrapper.setAttributes(ASN1Utils.decodeAttributes(
					signerInfo.getAuthenticatedAttributes(), signerInfo));
		}
	}

	public void signFileWithProperties(URI inputUri, URI outputUri,
			SigningProperties signingProperties) throws PasswordException,
			Exception {
		// Replaces the properties used by every later call on this instance, including
		// verifySignature and the attribute builders.
		this.signingProperties = signingProperties;
		Log.log(MessageManager.getMessage(STRINGS[1]));
		signFile(inputUri, outputUri);
		Log.log(MessageManager.getMessage(STRINGS[31]));
	}

	public void signStreams(TransportResource dataSource,
			ResourceBuffer resourceBuffer, SigningProperties signingProperties)
			throws PasswordException, Exception {
		int[] flags = getFlags();
		this.signingProperties = signingProperties;
		Log.log(MessageManager.getMessage(STRINGS[19]));
		String signerRole = dataSource.getSignerRole();
		// With flags non-null the role is only logged and nothing is signed.
		if (flags != null) {
			Log.log(signerRole);
			return;
		}
		if (signerRole == null) {
			signerRole = STRINGS[28];
		}
		signToStream(dataSource, signerRole, resourceBuffer);
		Log.log(MessageManager.getMessage(STRINGS[7]));
	}

	/**
	 * Picks the signature algorithm OID from the signing certificate key algorithm and the digest
	 * algorithm; an unsupported digest yields null, which createSignedContent stores as is.
	 */
	org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getDigestAlgorithmOid(
			SigningProperties signingProperties) {
		int[] flags = getFlags();
		OBJECT_IDENTIFIER digestEncryptionAlgorithm;
		SigningProperties signingProperties1 = signingProperties;
		// The key algorithm of the signing certificate selects the OID group.
		if (flags == null && signingProperties1
				.getKeyCertInfo().getCertDecoded().e().h().a_4()
				.a_4().b()
				.equalsIgnoreCase(STRINGS[8])) {
			// For the key algorithm matching STRINGS[8], each of the four digests maps to its own
			// OID from STRINGS[0], [2], [20] or [30].
			if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				digestEncryptionAlgorithm = new OBJECT_IDENTIFIER(
						STRINGS[0]);
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestEncryptionAlgorithm,
						new NULL());
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				digestEncryptionAlgorithm = new OBJECT_IDENTIFIER(
						STRINGS[2]);
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestEncryptionAlgorithm,
						new NULL());
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				digestEncryptionAlgorithm = new OBJECT_IDENTIFIER(
						STRINGS[20]);
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestEncryptionAlgorithm,
						new NULL());
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				digestEncryptionAlgorithm = new OBJECT_IDENTIFIER(
						STRINGS[30]);
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestEncryptionAlgorithm,
						new NULL());
			} else {
				return null;
			}
		} else {
			// With flags non-null only SHA1 is mapped, to STRINGS[10]; every other digest gives
			// null.
			if (flags != null) {
				if (signingProperties1.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
					digestEncryptionAlgorithm = new OBJECT_IDENTIFIER(STRINGS[10]);
					return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestEncryptionAlgorithm,
							new NULL());
				}
				return null;
			}
			if (signingProperties1.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				digestEncryptionAlgorithm = new OBJECT_IDENTIFIER(STRINGS[18]);
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestEncryptionAlgorithm,
						new NULL());
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				digestEncryptionAlgorithm = new OBJECT_IDENTIFIER(STRINGS[14]);
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestEncryptionAlgorithm,
						new NULL());
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				digestEncryptionAlgorithm = new OBJECT_IDENTIFIER(STRINGS[37]);
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestEncryptionAlgorithm,
						new NULL());
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				// SHA512 shares STRINGS[10] with the SHA1 case of the flags branch above.
				digestEncryptionAlgorithm = new OBJECT_IDENTIFIER(STRINGS[10]);
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestEncryptionAlgorithm,
						new NULL());
			} else {
				return null;
			}
		}
	}

	/**
	 * Despite its name, this extends the signature according to the signature type: any type above
	 * PKCS7 gets a signature time stamp, and non-PAdES types above PKCS7_T get certificate and
	 * revocation data.
	 */
	public void verifySignature(SignedData unsignedSignedData,
			org.mozilla.jss.pkcs7.SignerInfo signerInfo) throws VerificationException, EngineCodeException, PasswordException, InvalidBERException, CryptoException {
		int[] flags = getFlags();
		Log.log(MessageManager.getMessage(STRINGS[39]));
		SignatureType signatureType = signingProperties.getSignatureType();
		// With flags non-null nothing is added and the closing log line is skipped.
		if (flags != null) {
			return;
		}
		if (signatureType.isParentThan(SignatureType.PKCS7)) {
			// The checker works against the local store and the current time, so revocation data
			// reflects the moment of signing.
			VerifyingProperties verifyingProperties = new VerifyingProperties();
			verifyingProperties.setLocalStore(signingProperties.getLocalStore());
			verifyingProperties.setVerifyingDate(new GregorianCalendar()
					.getTime());
			RevocationChecker signatureChecker = new RevocationChecker(
					verifyingProperties, signingProperties.getPublicProvider(), verifyingProperties.getVerifyingDate(), null);
			addTimeStamp(signerInfo, signatureChecker);

			if (signatureType.isParentThan(SignatureType.PKCS7_T)) {
				if (!signatureType.isPADES()) {
					// This verification runs before the reference and value steps, which read
					// getValidCertificates and getRevocationEntries from the same checker.
					signatureChecker.verifyCertificate(signingProperties.getKeyCertInfo()
							.getCertDecoded(), true,
							1, null);

					// Only exactly PKCS7_C gets references; types above it get embedded values
					// through addRevocationInfo instead.
					if (signatureType == SignatureType.PKCS7_C) {
						addCertificatesAndCrls(signerInfo, signatureChecker);
					}

					if (signatureType.isParentThan(SignatureType.PKCS7_C)) {
						addRevocationInfo(unsignedSignedData, signerInfo, signatureChecker);
					}
				}
			}
		}
		Log.log(MessageManager.getMessage(STRINGS[13]));
	}

	/**
	 * Static and unsynchronized, so a change affects every Signer in the process, including calls
	 * already in progress.
	 */
	public static void setFlags(int[] flags) {
		Signer.flags = flags;
	}

	public static int[] getFlags() {
		return flags;
	}
}
