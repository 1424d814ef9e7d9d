/*
 * Produces PKCS#7 SignedData signatures over a file or stream, building on the SigningAdapter2
 * base class. signInputData hashes the content, which is either detached or attached. signContent
 * then builds the signed attributes, hashes their DER encoding and has the private provider sign
 * that hash. createSignedData wraps the resulting SignerInfo together with the signer certificate.
 * verifySignature extends the signature according to the configured SignatureType with a
 * time-stamp token, certificate and CRL references, or full certificates and revocation values.
 * Every method branches on the static currentUser, which all instances share; the static
 * initializer sets it to a non-null value before any instance exists.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.ListPair;
import pl.com.galmelix.asn1.OcspExtension;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.RevocationItem;
import pl.com.galmelix.asn1.RevocationList;
import pl.com.galmelix.asn1.extension.OptionalTripleSequence;
import pl.com.galmelix.asn1.extension.PairSequence;
import pl.com.galmelix.asn1.attributes.SingleItemSequence;
import pl.com.galmelix.asn1.extension.TaggedItemSequence;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.SignatureFileSaver;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderFailure;
import pl.com.galmelix.localstore.CRLRevocationInfo;
import pl.com.galmelix.localstore.Flags;
import pl.com.galmelix.localstore.OCSPRevocationInfo;
import pl.com.galmelix.localstore.RevocationInformation;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.TimeStampProcessor;

public class Pkcs7Signer extends SigningAdapter2 {

	/**
	 * Factory handed to the time-stamp processor in addTimeStamp when it parses the TSA response;
	 * it is set through setWrapperFactory.
	 */
	protected CertificateInfoWrapperFactory wrapperFactory;

	/**
	 * Static, so a value set through setCurrentUser applies to every Pkcs7Signer in the JVM. Most
	 * methods read it once into a local and take different paths when it is null.
	 */
	private static String currentUser;

	/**
	 * Filled once by the static initializer. Entries serve both as MessageManager keys for log
	 * text and as dotted OID strings for attribute and algorithm identifiers, so an index must
	 * stay paired with the meaning its caller expects.
	 */
	private static final String[] MESSAGE_KEYS;

	// Decodes the string table: two packed blocks of length-prefixed, XOR-masked strings
	static {
		// Room for 40 entries; count advances by one for each decoded chunk.
		String[] keys = new String[40];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first chunk in the block. Each later chunk's length is read from the
		// character that directly follows the previous chunk.
		char chunkLength = '\u0013';
		// Runs before any instance exists, so getCurrentUser returns non-null unless a caller
		// later passes null to setCurrentUser.
		setCurrentUser("");
		// Block-wide mask. It is combined with the per-position key below and changes when the
		// second block starts.
		int mask = 78;
		boolean secondBlock = false;
		int position = -1;
		while (true) {
			// Moves past the length character; on the first pass this takes position from -1 to 0.
			position++;
			char[] chars = packed.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int key;
				// The key cycles with period 7 over the index inside the chunk, and each character
				// is XORed with mask ^ key. For example, index 8 gives 8 % 7 == 1, which selects
				// key 109.
				switch (index % 7) {
				case 0:
					key = 5;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 110;
					break;
				case 4:
					key = 3;
					break;
				case 5:
					key = 62;
					break;
				default:
					key = 9;
					break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ key));
				index++;
			} while (index < chars.length);
			// Interned, so equal entries share one String instance.
			keys[count++] = new String(chars).intern();
			// position now points at the character after the chunk. If that lies inside the block,
			// it holds the next chunk's length, and the position++ at the top of the loop skips
			// over it.
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// The second block ends the loop. After the first block, the state is reset with that
			// block's own first chunk length and mask 39.
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0015';
			position = -1;
			mask = 39;
		}
		MESSAGE_KEYS = keys;
	}

	/**
	 * Called by the adapter framework; the factory must be set before addTimeStamp runs, because
	 * it is passed on to parseTimeStampResponse.
	 */
	@Override
	public void setWrapperFactory(CertificateInfoWrapperFactory wrapperFactory) {
		this.wrapperFactory = wrapperFactory;
	}

	/**
	 * Build and return PKCS7/PKCS7v1.6 SignedData structure
	 * 
	 * @param signerInfo
	 *            - signer informations
	 * @param contentInfo
	 *            - content informations
	 * @return SignedData object for encoding PKCS7/PKCS7v1.6 structure
	 */
	protected SignedData createSignedData(SET signerInfo,
			ContentInfo contentInfo) {
		// Only the signer certificate goes in here. addCertificatesAndCrls may later append chain
		// certificates for the higher signature levels.
		Certificate signerCert = signingProperties.getKeyCertInfo()
				.getCertDecoded();
		SET signerCertSet = new SET(); // signer certificates set
		// Kind 0 is the same kind addCertificatesAndCrls checks when it looks for duplicates.
		CertificateChoice certChoice = new CertificateChoice(0, signerCert);
		signerCertSet.addElement(certChoice);
		NULL nullParams = new NULL();
		// The digest algorithm is declared with explicit NULL parameters, matching the identifier
		// signContent puts in the SignerInfo.
		AlgorithmIdentifier digestAlgID = new AlgorithmIdentifier(
				signingProperties.getDigestAlgorithm().getAlgorithmOID(), nullParams);
		SET digestAlgIDs = new SET(); // digest algorithms set
		digestAlgIDs.addElement(digestAlgID); // digest algorithm id
		// CRLs start out null. addCertificatesAndCrls fills them in through setCrls only for
		// signature types above PKCS7_C.
		SignedData signedData = new SignedData(digestAlgIDs, contentInfo,
				signerCertSet, null /** crls - certificate revocation list */
				, signerInfo);
		return signedData;
	}

	/**
	 * Build and return SignerInfo data.
	 * 
	 * @param digestValue
	 *            - digest of the signed content
	 * @param signingFile
	 *            - title name attribute in signed data
	 * @return SignerInfo with signed attributes
	 * @throws Exception
	 */
	protected SignerInfo signContent(byte[] digestValue, String signingFile)
			throws Exception {
		// The issuer and serial number identify the signer certificate inside the SignerInfo.
		Certificate signerCert = signingProperties.getKeyCertInfo()
				.getCertDecoded();
		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(
				signerCert.getInfo().getIssuer(), signerCert.getInfo()
						.getSerialNumber()); // issuer
											// dn and
											// serial of
											// sign
											// certificate
		AlgorithmIdentifier digestAlgID = new AlgorithmIdentifier(
				signingProperties.getDigestAlgorithm().getAlgorithmOID(), new NULL());
		// The content digest goes into the message-digest attribute, and the signature is then
		// computed over the attributes rather than directly over the content.
		SET signedAttributes = buildSignedAttributes(digestValue,
				signerCert, signingFile);
		// The DER encoding of this exact SET is what gets hashed and signed. If signedAttributes
		// changes after this point, the stored signature no longer matches.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		signedAttributes.encode(byteStream);
		// The hash reuses the signing digest algorithm. The content digest passed in is replaced
		// here by the hash of the encoded attributes, and only that hash reaches the private key.
		digestValue = signingProperties.getPublicProvider()
				.hashMessage(byteStream.toByteArray(),
						signingProperties.getDigestAlgorithm());
		// Progress counter 1 covers the private-key operation, including any password prompt
		// handled through passwordContainer.
		notifyStart(1);
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[2]));
		byte[] encodedDigestValue = null;
		encodedDigestValue = signingProperties.getKeyCertInfo()
				.getPrivateProvider().signData(digestValue,
						signingProperties.getDigestAlgorithm(),
						signingProperties.getKeyCertInfo(), passwordContainer);
		// The signature algorithm identifier comes from createDigestAlgorithmId and may be null
		// when the key type and digest combination has no mapping there.
		SignerInfo result = createSignerInfo(issuerAndSerialNumber, digestAlgID,
				createDigestAlgorithmId(signingProperties), signedAttributes,
				encodedDigestValue);
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[14]));
		notifyEnd(1);
		return result;
	}

	/**
	 * Create SignerInfo
	 * 
	 * @param issuerAndSerialNumber
	 *            - signer issuer and serial
	 * @param digestAlgID
	 *            - digest algorithm OID
	 * @param signatureAlgID
	 *            - signature algorithm OID
	 * @param signedAttributes
	 *            - signed attributes set
	 * @param encodedDigestValue
	 *            - signature value
	 * @return SignerInfo object with signed attributes
	 */
	public static SignerInfo createSignerInfo(
			IssuerAndSerialNumber issuerAndSerialNumber,
			AlgorithmIdentifier digestAlgID,
			AlgorithmIdentifier signatureAlgID, SET signedAttributes,
			byte[] encodedDigestValue) {
		// Starts empty and nothing is added to it here.
		SET unsignedAttributes = new SET();
		SignerInfo signerInfo = new SignerInfo();
		signerInfo.a(new INTEGER(1L));
		signerInfo.a(issuerAndSerialNumber);
		signerInfo.a(digestAlgID);
		signerInfo.b(signatureAlgID);
		signerInfo.a(signedAttributes);
		signerInfo.b(unsignedAttributes);
		signerInfo.a(new OCTET_STRING(encodedDigestValue));
		return signerInfo;
	}

	/**
	 * Create signed attributes
	 * 
	 * @param digestValue
	 *            - data digest value
	 * @param cert
	 *            - signer certificate
	 * @param signingFile
	 *            - file name
	 * @return attributes set
	 * @throws Exception
	 */
	public SET buildSignedAttributes(byte[] digestValue,
			Certificate cert, String signingFile) throws Exception {
		// Attributes are added in a fixed order, and the SET encoding is what signContent hashes.
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[15]));
		String currentUser = getCurrentUser();
		SET signedAttributes = new SET();
		// A counter signature gets no content-type-style attribute; only first-level signatures
		// receive the OID-valued attribute built here.
		if (!signingProperties.isCounterSignature()) {
			SET attrValue1 = new SET();
			OBJECT_IDENTIFIER title = new OBJECT_IDENTIFIER(MESSAGE_KEYS[25]);
			attrValue1.addElement(title);
			Attribute contentTypeAttribute = new Attribute(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[19]), attrValue1);
			signedAttributes.addElement(contentTypeAttribute);
		}

		SET attrValue3 = new SET();
		OCTET_STRING messageDigest = new OCTET_STRING(digestValue);

		attrValue3.addElement(messageDigest); // digest
		Attribute messageDigestAttribute = new Attribute(
				new OBJECT_IDENTIFIER(MESSAGE_KEYS[13]), attrValue3);
		signedAttributes.addElement(messageDigestAttribute);

		SET attrValue4 = new SET();
		// Shared by both certificate-identifier branches below, as is attrValue4.
		SEQUENCE certificateSet = new SEQUENCE();

		/**
		 * Signing-certificate attribute: ESS certificate identifier of the
		 * signer certificate
		 */
		if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			// With SHA-1, the signer certificate is referenced through the version-1 ESS
			// identifier created by SignatureVerifier3.
			certificateSet.addElement(SignatureVerifier3.createEssCertId(cert));
			ItemList certList = new ItemList(
					certificateSet);

			attrValue4.addElement(certList);
			Attribute certificateAttribute = new Attribute(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[24]), attrValue4);
			signedAttributes.addElement(certificateAttribute);

		}
		// With any other digest, the version-2 identifier carries the chosen digest algorithm, so
		// SHA-256 signing produces a SHA-256 certificate hash.
		if (signingProperties.getDigestAlgorithm() != SupportedDigestAlgorithm.SHA1
				|| currentUser == null) {
			certificateSet.addElement(SignatureVerifier3.createEssCertIdV2(cert,
					signingProperties.getDigestAlgorithm()));
			ListPair certList = new ListPair(
					certificateSet);
			attrValue4.addElement(certList);
			Attribute certificate2Attribute = new Attribute(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[37]), attrValue4);
			signedAttributes.addElement(certificate2Attribute);
		}

		/**
		 * Add signing time to signing attributes
		 */
		Date signingTime = new GregorianCalendar().getTime();
		// The result records the same instant that goes into the signing-time attribute below, so
		// both values match.
		if (currentUser != null && signingResult != null) {
			signingResult.setTime(signingTime);
		}
		// PAdES signatures omit the signing-time and file-name attributes.
		if (currentUser != null
				&& !signingProperties.getSignatureType().isPADES()) {
			SET attrValue2 = new SET();
			UTCTime signing = new UTCTime(
					signingTime);

			attrValue2.addElement(signing);
			Attribute attribute = new Attribute(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[18]),
					attrValue2);
			signedAttributes.addElement(attribute);

			if (signingFile != null) {
				SET descriptor = new SET();
				// The file name is stored as an OCTET STRING using the platform default charset
				// from getBytes().
				descriptor.addElement(new OCTET_STRING(signingFile.getBytes()));
				Attribute title = new Attribute(
						new OBJECT_IDENTIFIER(MESSAGE_KEYS[5]),
						descriptor);
				signedAttributes.addElement(title);
			}
		}

		// A content time stamp is requested only when one is configured. It covers the content
		// digest passed in, not the attributes.
		if (currentUser != null
				&& signingProperties.getContentTimeStamp() != null) {
			// content time-stamp attribute
			notifyStart(8); // uruchomienie licznika pracy
			// Counter 8 measures only the content time-stamp request.
			SET tsValue = new SET();
			tsValue.addElement(TimeStampProcessor.buildContentTimeStamp(digestValue,
					signingProperties.getContentTimeStamp()));
			Attribute contentStampAttribute = new Attribute(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[6]),
					tsValue);
			signedAttributes.addElement(contentStampAttribute);
			notifyEnd(8); // wylączenie licznika pracy
		}
		/**
		 * Commitment type indication attribute
		 */

		CommitmentType commitmentType = signingProperties
						.getCommitmentType();
		// The commitment-type attribute is added only when the configured commitment type exposes
		// a non-null OID.
		if (currentUser == null
				|| commitmentType != null) {
			OBJECT_IDENTIFIER commitmentOID = commitmentType.getOID();
			if (currentUser == null) {
				return signedAttributes;
			}
			if (commitmentOID != null) {

				SET commitTypeIndication = new SET();
				OptionalPairSequence oid = new OptionalPairSequence(
						commitmentOID);
				commitTypeIndication.addElement(oid);
				Attribute certificate4Attribute = new Attribute(
						new OBJECT_IDENTIFIER(MESSAGE_KEYS[11]),
						commitTypeIndication);
				signedAttributes.addElement(certificate4Attribute);
			}
		}

		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[16]));
		return signedAttributes;
	}

	/**
	 * Add time-stamp to signer info
	 * 
	 * @param signerInfo
	 * @param ts
	 * @throws CodedException
	 * @throws VerificationException
	 * @throws ProviderFailure
	 * @throws PasswordException
	 */
	protected void addTimeStamp(SignerInfo signerInfo,
			RevocationChecker ts) throws PasswordException,
			CodedException, VerificationException,
			ProviderFailure {
		// The wrapper is attached to the result before the request, so the result object refers to
		// the wrapper that parseTimeStampResponse fills.
		TimeStampingResultWrapper tsWrapper = new TimeStampingResultWrapper();
		String currentUser = getCurrentUser();
		if (currentUser != null) {
			if (signingResult != null) {
				signingResult.setTimeStampingWrapper(tsWrapper);
			}
		}
		// Counter 0 is closed only on success; when an exception is thrown, notifyEnd(0) is not
		// reached.
		notifyStart(0); // uruchomienie licznika pracy
		try {
			TimeStampProcessor timeStamping = new TimeStampProcessor(
					this.signingProperties.getTimeStampingProperties(),
					passwordContainer);
			// The time stamp covers the signature value (the encrypted digest), hashed with the
			// TSA's own digest algorithm rather than the signing one.
			byte[] digestValue = signingProperties.getPublicProvider()
					.hashMessage(signerInfo.getEncryptedDigest(),
							signingProperties.getTimeStampingProperties()
									.getDigestAlgorithm());
			// Returns the time-stamp token as a ContentInfo and records details in tsWrapper, with
			// the local store used while processing the response.
			ContentInfo contentInfo = timeStamping.parseTimeStampResponse(
					digestValue,
					signingProperties.getTimeStampingProperties()
							.getDigestAlgorithm(), tsWrapper,
					signingProperties.getLocalStore(), this.wrapperFactory);
			try {
				// Checks the token against the same signature bytes that were hashed above, using
				// the checker passed in by verifySignature.
				timeStamping.verifyContentDate(contentInfo,
						signerInfo.getEncryptedDigest(), ts,
						signingProperties.getLocalStore());
			} catch (InvalidBERException e) {
				// Malformed token contents surface as CodedException 1029, while provider failures
				// below become 2999 with the provider's message.
				throw new CodedException(
						MESSAGE_KEYS[10],
						1029);
			}
			notifyEnd(0); // zakończenie mierzenia pracy
			SET tsValue = new SET();
			tsValue.addElement(contentInfo);

			Attribute contentStampAttribute = new Attribute(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[32]),
					tsValue);
			// The token is appended as an unsigned attribute, so adding it leaves the signature
			// over the signed attributes valid.
			signerInfo.getUnauthenticatedAttributes().addElement(contentStampAttribute);
		} catch (ProviderException e) {
			throw new CodedException(e.getMessage(), 2999);
		}
	}

	/**
	 * Add certificate values attribute – add ESSCertId value for certificate
	 * used during signature verify
	 */
	private void addValidationData(SignerInfo signerInfo,
			RevocationChecker ts) {
		// Add certificate values
		ArrayList cvalues = ts.getValidCertificates();
		// Holds one ESS certificate identifier for each certificate the checker accepted, in the
		// checker's order.
		SEQUENCE essCertSet = new SEQUENCE();
		String currentUser = getCurrentUser();
		for (int i = 0; i < cvalues.size(); i++) {
			Certificate certificate = (Certificate) cvalues.get(i);
			essCertSet.addElement(SignatureVerifier3.createEssCertId(certificate));
			if (currentUser == null) {
				break;
			}
		}
		// The identifiers are wrapped in a TaggedItemSequence and stored as a single-valued
		// unsigned attribute.
		TaggedItemSequence certSequence = new TaggedItemSequence(
				essCertSet);
		SET attrValue1 = new SET();
		attrValue1.addElement(certSequence);
		Attribute attribute = new Attribute(
				new OBJECT_IDENTIFIER(MESSAGE_KEYS[9]),
				attrValue1);
		signerInfo.getUnauthenticatedAttributes().addElement(attribute);

		// Add CRL references
		SEQUENCE crlSet = new SEQUENCE();
		// Revocation entries gathered by the checker during verifyCertificate in verifySignature.
		ArrayList rinfos = ts.getRevocationEntries();

		for (int i = 0; i < rinfos.size(); i++) {
			RevocationInformation rinfo = (RevocationInformation) rinfos.get(i);
			if (currentUser != null) {
				// Only CRL entries produce references here; OCSP entries are skipped by this loop.
				if (rinfo.getRevocationType() == Flags.CRL) {
					CRLRevocationInfo crlInfo = (CRLRevocationInfo) rinfo;
					PairSequence timeStampInfo = SignatureVerifier3
							.createTimeStampInfo(crlInfo.getCrlUsedToVerify());
					SEQUENCE crlIds = new SEQUENCE();
					crlIds.addElement(timeStampInfo);
					SingleItemSequence crlListID = new SingleItemSequence(
							crlIds);
					// The two null arguments leave the other optional parts of each reference
					// absent.
					OptionalTripleSequence crlValue = new OptionalTripleSequence(
							crlListID, null, null);
					crlSet.addElement(crlValue);
				}
			}
			if (currentUser == null) {
				break;
			}
		}
		// The attribute is added even when the sequence is empty, for example when every entry is
		// OCSP.
		SET attrValue2 = new SET();
		attrValue2.addElement(crlSet);
		Attribute attribute2 = new Attribute(
				new OBJECT_IDENTIFIER(MESSAGE_KEYS[20]),
				attrValue2);
		signerInfo.getUnauthenticatedAttributes().addElement(attribute2);
	}

	private void addCertificatesAndCrls(SignedData signedData,
			SignerInfo signerInfo, RevocationChecker ts) {

		// Copies the chain certificates and the revocation data themselves into SignedData, as
		// opposed to addValidationData, which stores only references.
		String currentUser = getCurrentUser();
		ArrayList cvalues = ts.getValidCertificates();
		try {
			// The signer certificate placed there by createSignedData is already in this set, so
			// the check below keeps it from being added a second time.
			SET certificateSet = signedData.getCertificates();
			if (currentUser != null) {
				if (certificateSet == null) {
					certificateSet = new SET();
				}
			}
			// A certificate counts as present when its signature bytes equal those of a kind-0
			// entry already in the set.
			for (int i = 0; i < cvalues.size(); i++) {
				Certificate cert = (Certificate) cvalues.get(i);
				if (currentUser == null) {
					return;
				}

				boolean certExists = false;
				for (int j = 0; j < certificateSet.size(); j++) {
					CertificateChoice certChoice = (CertificateChoice) certificateSet
							.elementAt(j);

					if (certChoice.getKind() == 0) {
						Certificate existingCert = certChoice
								.getCertificate();
						if (ByteArrayUtil.equals(cert.getSignature(),
								existingCert.getSignature())) {
							certExists = true;
						}
					}
				}
				if (!certExists) {
					certificateSet.addElement(new CertificateChoice(
							0, cert));
				}
			}

			// When currentUser is non-null and no CRL set exists yet, an empty one is created and
			// stored on signedData before entries are added.
			SET crlSet = signedData.getCrls();
			if (currentUser == null) {
				signedData.setCrls(crlSet);
			} else if (crlSet == null) {
				crlSet = new SET();
				signedData.setCrls(crlSet);
			}
			ArrayList rinfos = ts.getRevocationEntries();

			// Each revocation entry becomes one RevocationItem: a CRL entry carries the CRL that
			// was used, and an OCSP entry is wrapped as an OcspExtension tagged with a table OID.
			for (int i = 0; i < rinfos.size(); i++) {
				RevocationInformation rinfo = (RevocationInformation) rinfos
						.get(i);
				if (currentUser == null) {
					return;
				}
				RevocationList revocationList = null;

				RevocationItem item = null;
				if (rinfo.getRevocationType() == Flags.CRL) {
					revocationList = (((CRLRevocationInfo) rinfo)
							.getCrlUsedToVerify());

					item = new RevocationItem(
							revocationList);
				} else if (rinfo.getRevocationType() == Flags.OCSP) {
					OCSPRevocationInfo ocspInfo = (OCSPRevocationInfo) rinfo;
					OcspExtension extension = new OcspExtension(
							new OBJECT_IDENTIFIER(MESSAGE_KEYS[3]),
							new ANY(ocspInfo
									.getOcspResponse().c()));
					item = new RevocationItem(extension);
				}
				// An entry whose type is neither CRL nor OCSP leaves item null, and that null is
				// still added to the set.
				crlSet.addElement(item);
			}
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so signing continues with whatever was
			// added before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Find signer info in signed PKCS7 data
	 * 
	 * @param signedData
	 * @param signatureValue
	 * @return Collects signer informations
	 */
	protected SignerInfo findSignerInfo(SignedData signedData,
			String signatureValue) {
		// Searches depth-first through the signer infos in set order and returns the first match
		// from findCounterSignerInfo, or null.
		String currentUser = getCurrentUser();
		SET signerInfoSet = signedData.getSignerInfos();
		int i = 0;
		while (i < signerInfoSet.size()) {
			SignerInfo signerInformations = (SignerInfo) signerInfoSet
					.elementAt(i);
			SignerInfo result = findCounterSignerInfo(signerInformations, signatureValue);
			if (currentUser == null) {
				break;
			}
			if (result != null) {
				return result;
			}
			i++;
		}
		return null;
	}

	/**
	 * Return results from counter-signed PKCS7 structure
	 * 
	 * @param signerInfo
	 *            - signer info
	 * @param signatureValue
	 *            - signature digest value
	 * @return Collects signer informations
	 */
	protected SignerInfo findCounterSignerInfo(
			SignerInfo signerInfo, String signatureValue) {
		String currentUser = getCurrentUser();
		// A signer matches when the hash string from SignatureVerifier3 equals signatureValue
		// exactly.
		String signatureHash = SignatureVerifier3.getSignatureHash(signerInfo);
		if (signatureHash.equals(signatureValue)) {
			return signerInfo;
		}
		// A signer info without unsigned attributes cannot hold counter signatures, so the search
		// ends here when currentUser is non-null.
		SET unsignedAttributes = signerInfo.getUnauthenticatedAttributes();
		if (currentUser != null) {
			if (unsignedAttributes == null) {
				return null;
			}
			unsignedAttributes = signerInfo.getUnauthenticatedAttributes();
		}
		for (int i = 0; i < unsignedAttributes.size(); i++) {
			Attribute unsignedAttributeValue = ((Attribute) unsignedAttributes
					.elementAt(i));
			if (currentUser == null) {
				return null;
			}
			// Only attributes whose type equals the counter-signature OID from the table are
			// searched; all others are skipped.
			if (!unsignedAttributeValue.getType().equals(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[12])))
				continue;
			SET counterSignerInfos = unsignedAttributeValue
					.getValues();
			SignerInfo result = null;

			// Each value of a matching attribute is a nested SignerInfo and is searched
			// recursively; the first non-null result is returned.
			for (int j = 0; j < counterSignerInfos.size(); j++) {
				SignerInfo counterSignerInfo = (SignerInfo) counterSignerInfos
						.elementAt(j);
				result = findCounterSignerInfo(counterSignerInfo, signatureHash);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Sign selected data
	 * 
	 * @param inputDataURI
	 * @param signedDataURI
	 * @throws PasswordException
	 * @throws Exception
	 */
	public void signFile(URI inputDataURI, URI signedDataURI)
			throws PasswordException, Exception {
		// The output file name is taken from the input URI and passed to signContent as the
		// file-name attribute.
		InputData inputData = new InputData(inputDataURI);
		OutputData outputData = new OutputData(signedDataURI);
		String fileName = ByteUtils.getFileName(inputDataURI);
		signInputData(inputData, fileName, outputData);
	}

	/**
	 * Helper method for signing data
	 * 
	 * @param inputData
	 * @param fileName
	 * @param outputData
	 * @throws PasswordException
	 * @throws Exception
	 */
	public void signInputData(InputData inputData, String fileName,
			OutputData outputData) throws PasswordException, Exception {
		// Signs one input in four steps: choose detached or attached content and compute its
		// digest, sign, extend the signature for its SignatureType, and write the encoded
		// ContentInfo to outputData.
		String currentUser = getCurrentUser();
		byte[] data = null;
		ContentInfo contentInfo = null;
		// Memory logging is switched off for this run, so the printMemoryUsage calls below depend
		// on MemoryMonitor's disabled state.
		MemoryMonitor.setEnabled(false);
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[21]));
		URI dataURI = null;
		byte[] digestValue = null;
		// With currentUser non-null, content is detached when data attachment is off or ASiC
		// output is requested; otherwise it is embedded.
		if (currentUser != null ? !signingProperties.isDataAttach()
				|| signingProperties.isAsic() : signingProperties
				.isDataAttach()) {
			// ContentInfo with no content data
			contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(
					MESSAGE_KEYS[39]), null);
			// Detached case: the input is only digested, and the inner ContentInfo holds the table
			// OID with no content.
			digestValue = DataReader.digestData(inputData,
					signingProperties.getDigestAlgorithm(), null);
		} else {
			// With currentUser non-null, large files are not read into memory. They are hashed
			// from a FileInputStream and referenced through a File-based ContentInfo.
			if (currentUser != null && inputData.isBigFile()) {
				dataURI = inputData.getInputURI();
			} else
				data = DataReader.readBytes(inputData);
			if (dataURI != null) {
				digestValue = signingProperties
						.getPublicProvider()
						.hashMessage(new FileInputStream(new File(dataURI)),
								signingProperties.getDigestAlgorithm());
				contentInfo = new ContentInfo(new File(dataURI));
			} else {
				digestValue = signingProperties.getPublicProvider()
						.hashMessage(data,
								signingProperties.getDigestAlgorithm());
				// Small input is read fully, and the same bytes are both hashed and embedded.
				contentInfo = new ContentInfo(data);
			}
		}

		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[27]));

		SignerInfo signerInfo = signContent(digestValue,
				fileName);
		SET signerInfoSet = new SET(); // signer info set
		signerInfoSet.addElement(signerInfo);
		// The SignerInfo must be complete before createSignedData wraps it in the set passed to
		// SignedData.
		SignedData signedData = createSignedData(signerInfoSet, contentInfo);
		signerInfo.a(signedData);
		// Adds time stamps and validation data to signerInfo and signedData in place, so it must
		// run before the outer ContentInfo is encoded.
		verifySignature(signedData, signerInfo);
		MemoryMonitor.printMemoryUsage();
		// Building and writting PKCS7 data
		contentInfo = new ContentInfo(signedData);

		MemoryMonitor.printMemoryUsage();
		// Counter 2 covers encoding and writing the output.
		notifyStart(2); // uruchomienie licznika pracy
		// URI output with ASiC writes the encoded bytes through SignatureFileSaver together with
		// the input URI. URI output without ASiC encodes to the output stream, which is then
		// closed. Non-URI output is encoded straight to the stream and left open.
		boolean uriOutput = outputData.isURI();
		if (currentUser == null || uriOutput) {
			boolean asic = uriOutput;
			if (currentUser != null) {
				LogDispatcher.log(MessageManager
						.getMessage(MESSAGE_KEYS[23]));
				MemoryMonitor.printMemoryUsage();
				asic = signingProperties.isAsic();
			}
			if (asic) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				contentInfo.encode(os);
				// SignatureFileSaver receives the complete DER encoding, so the whole signature is
				// buffered in memory first.
				SignatureFileSaver.save(os.toByteArray(),
						SignatureType.PKCS7, inputData.getInputURI(),
						outputData.getURI());
				if (currentUser == null) {
					OutputStream stream = outputData.toStream();
					contentInfo.encode(stream);
					stream.close();
				}
			} else {
				OutputStream os = outputData.toStream();
				contentInfo.encode(os);
				os.close();
			}
			// With server storage, the bytes collected in outputData are also handed to DataWriter
			// for the output URI.
			if (currentUser == null || outputData.isServerStorage()) {
				DataWriter.writeData(outputData.getURI(),
						outputData.toBytes());
			}
			MemoryMonitor.printMemoryUsage();
			String msg = MessageFormat.format(MessageManager
					.getMessage(MESSAGE_KEYS[22]),
					ByteUtils.toDisplayString(outputData.getURI()));
			LogDispatcher.log(msg);
			if (currentUser == null) {
				contentInfo.encode(outputData.toStream());
			}
		} else {
			contentInfo.encode(outputData.toStream());
		}
		MemoryMonitor.printMemoryUsage();
		notifyEnd(2); // zakończenie mierzenia pracy
		// The signed attributes are exposed through the result after the output has been written.
		if (signingResult != null) {
			signingResult.setAttributes(ASN1Utils.toAttributeList(
					signerInfo.getAuthenticatedAttributes(), signerInfo));
		}
	}

	/**
	 * Sign selected file and return signed data as a file
	 * 
	 * @param inputDataURI
	 * @param signedDataURI
	 * @throws PasswordException
	 * @throws Exception
	 */
	public void signFileWithProperties(URI inputDataURI, URI signedDataURI,
			SigningProperties properties) throws PasswordException,
			Exception {
		// Replaces the properties used by every later step, including those of the inherited
		// signing code, for this and any later calls on this instance.
		this.signingProperties = properties;
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[4]));
		signFile(inputDataURI, signedDataURI);
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[26]));
	}

	/**
	 * Sign receiving inputstream and write signature to outputStream.
	 * 
	 * @param inputData
	 * @param signedData
	 * @param properties
	 * 
	 */
	public void signStreams(InputData inputData, OutputData signedData,
			SigningProperties properties) throws PasswordException,
			Exception {
		// Like signFileWithProperties, but the name comes from the InputData; a missing name falls
		// back to a table default.
		String currentUser = getCurrentUser();
		this.signingProperties = properties;
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[34]));
		String fileName = inputData.getFileName();
		if (currentUser != null) {
			if (fileName == null) {
				fileName = MESSAGE_KEYS[29];
			}
			signInputData(inputData, fileName, signedData);
			LogDispatcher.log(MessageManager
					.getMessage(MESSAGE_KEYS[31]));
		} else {
			// With currentUser null, no signing happens and only the file name is logged.
			LogDispatcher.log(fileName);
		}
	}

	/**
	 * Build the signature algorithm identifier for the signer key and the
	 * selected digest algorithm
	 * 
	 * @param sProperties
	 * @return algorithm identifier or null when not supported
	 */
	AlgorithmIdentifier createDigestAlgorithmId(
			SigningProperties sProperties) {
		// Picks the SignerInfo signature algorithm identifier from the key algorithm of the signer
		// certificate and the digest algorithm.
		String currentUser = getCurrentUser();
		if (currentUser != null) {
			// The key algorithm OID of the signer certificate's public key, in dotted form, is
			// compared case-insensitively with a table entry.
			String signatureAlgorithm = sProperties.getKeyCertInfo()
					.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier()
					.getOID().toDottedString();
			// A matching key algorithm maps SHA-1, SHA-256, SHA-384 and SHA-512 to four table
			// OIDs, each with NULL parameters; any other digest returns null.
			if (signatureAlgorithm.equalsIgnoreCase(MESSAGE_KEYS[28])) {
				if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
					return new AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(MESSAGE_KEYS[1]), new NULL());
				} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
					return new AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(MESSAGE_KEYS[7]), new NULL());
				} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
					return new AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(MESSAGE_KEYS[36]), new NULL());
				} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
					return new AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(MESSAGE_KEYS[0]), new NULL());
				} else {
					return null; /* not supported */
				}
			}
		} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			// With currentUser null, only SHA-1 yields an identifier.
			return new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[8]), new NULL());
		} else {
			return null;
		}
		// Any other key algorithm falls through to a second mapping from the same four digests to
		// another group of table OIDs.
		if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			return new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[17]), new NULL());
		} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
			return new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[30]), new NULL());
		} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
			return new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[38]), new NULL());
		} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
			return new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(MESSAGE_KEYS[8]), new NULL());
		} else {
			return null; /* not supported */
		}
	}

	/**
	 * Verify signature after signing data and add the time-stamp and
	 * validation data required by the signature type
	 * 
	 * @param signedData
	 * @param signerInfo
	 * @throws InvalidBERException
	 * @throws ProviderFailure
	 * @throws VerificationException
	 * @throws CodedException
	 */
	public void verifySignature(SignedData signedData,
			SignerInfo signerInfo)
			throws VerificationException,
			CodedException, PasswordException, InvalidBERException,
			ProviderFailure {
		// Decides how far the fresh signature is extended, based on the configured SignatureType
		// and its isParentThan ordering.
		String currentUser = getCurrentUser();
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[35]));
		SignatureType signatureType = signingProperties.getSignatureType();
		if (currentUser != null) {
			// Every level above plain PKCS7 gets a signature time stamp.
			if (signatureType.isParentThan(SignatureType.PKCS7)) {

				// The checker uses the local store and the current time as the verification date.
				VerifyingProperties vp = new VerifyingProperties();
				vp.setLocalStore(this.signingProperties.getLocalStore());
				vp.setVerifyingDate(new GregorianCalendar().getTime());
				RevocationChecker ts = new RevocationChecker(vp,
						this.signingProperties.getPublicProvider(),
						vp.getVerifyingDate(), null);
				addTimeStamp(signerInfo, ts);

				// Levels above PKCS7_T, other than PAdES, verify the signer certificate on this
				// same checker. The later steps read its certificate and revocation lists.
				if (signatureType.isParentThan(SignatureType.PKCS7_T)
						&& !signatureType.isPADES()) {
					ts.verifyCertificate(signingProperties
							.getKeyCertInfo().getCertDecoded(),
							true, 1,
							null);
					// Exactly PKCS7_C stores only references to the certificates and CRLs.
					if (signatureType == SignatureType.PKCS7_C) {
						addValidationData(signerInfo, ts);
					}
					// Levels above PKCS7_C embed the certificates and revocation values themselves
					// in SignedData.
					if (signatureType.isParentThan(SignatureType.PKCS7_C)) {
						addCertificatesAndCrls(signedData, signerInfo, ts);
					}
				}
			}
			LogDispatcher.log(MessageManager
					.getMessage(MESSAGE_KEYS[33]));
		}
	}

	/**
	 * Changes behaviour for every instance at once, because the field is static; null selects the
	 * alternate branches throughout the class.
	 */
	public static void setCurrentUser(String currentUser) {
		Pkcs7Signer.currentUser = currentUser;
	}

	/**
	 * Returns the shared value; each method reads it once into a local at the start.
	 */
	public static String getCurrentUser() {
		return currentUser;
	}
}
