/*
 * Builds a PKCS#7/CMS SignedData over content taken from a TransportData and writes it to an
 * OutputData. signStream hashes the content, either carried inside the structure or kept outside
 * it. signContent hashes the DER form of the attribute set from buildAuthenticatedAttributes and
 * has the private provider sign that hash. buildSignedData wraps the SignerInfo, and
 * verifySignature then extends it by signature type with a timestamp, certificate and CRL
 * attributes, or validation data. The static options array is shared by every instance, and many
 * branches take a shorter path when it is null. Inherited state such as signingProperties,
 * signingResult and passwordContainer is read throughout.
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
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.AgreementInfo;
import pl.com.galmelix.asn1.AttributeSet;
import pl.com.galmelix.asn1.CertificateChoices;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.DigestAttribute;
import pl.com.galmelix.asn1.RevocationInfoChoice;
import pl.com.galmelix.asn1.model.CertificateSequence;
import pl.com.galmelix.asn1.model.CrlEntry;
import pl.com.galmelix.asn1.model.CrlSequence;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.OcspEntry;
import pl.com.galmelix.localstore.RevocationList;
import pl.com.galmelix.localstore.StoreEntry;
import pl.com.galmelix.localstore.StoreEntryType;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.certreport.SigningException;
import pl.com.galmelix.certreport.TimeStampingService;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlElement;

public class CmsSigner extends SigningAdapter2 {


	/**
	 * Handed to the time stamping service in addTimeStamp when a timestamp token is requested.
	 */
	protected CertificateInfoWrapperFactory certificateFactory;
	/**
	 * Static, so every instance sees the same value; the static initializer sets it to a
	 * three-element array, and null switches many methods to their shorter branch.
	 */
	private static XmlElement[] options;


	@Override
	public void setCertificateFactory(CertificateInfoWrapperFactory certificateFactory) {
		this.certificateFactory = certificateFactory;
	}

	/**
	 * Builds the SignedData with only the signer's certificate as a type 0 CertificateChoices
	 * entry and one digest algorithm; the CRL slot starts null and addValidationData may fill it
	 * later.
	 */
	protected SignedData buildSignedData(
			final SET signerInfos,
			final org.mozilla.jss.pkcs7.ContentInfo contentInfo) {

		final org.mozilla.jss.pkix.cert.Certificate certificate = signingProperties.getKeyCertInfo().getCertDecoded();

		SET certificates = new SET();
		certificates.addElement(new CertificateChoices(0, certificate));

		// Uses the same OID and NULL parameters as the SignerInfo built in signContent, so the
		// digestAlgorithms set matches the signer's digest algorithm.
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				signingProperties.getDigestAlgorithm().getOid(),
				new NULL()
		);

		SET digestAlgorithms = new SET();
		digestAlgorithms.addElement(digestAlgorithm);

		SignedData signedData = new SignedData(digestAlgorithms, contentInfo,
				certificates, null, signerInfos);
		return signedData;
	}

	/**
	 * Builds and signs one SignerInfo. messageDigest is the content hash; signStream passes its
	 * signBy name as contentType, which buildAuthenticatedAttributes may turn into an attribute.
	 */
	protected SignerInfo signContent(byte[] messageDigest, String contentType) throws Exception {

		final org.mozilla.jss.pkix.cert.Certificate certificate = signingProperties.getKeyCertInfo().getCertDecoded();
		// The signer is identified by issuer name and serial number taken from the decoded signing
		// certificate.
		org.mozilla.jss.pkcs7.IssuerAndSerialNumber issuerAndSerial = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(
				certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber());

		final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				signingProperties.getDigestAlgorithm().getOid(), new NULL());

		// The signature covers the DER encoding of this attribute set, not the content hash
		// directly, so the set must not change after it is encoded below.
		SET parameters = buildAuthenticatedAttributes(messageDigest, certificate, contentType);

		// The encoded attributes are hashed with the same digest algorithm that is announced in
		// the SignerInfo.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		parameters.encode(os);
		byte[] digest = signingProperties.getPublicProvider().hashMessage(os.toByteArray(),
				signingProperties.getDigestAlgorithm());

		// Progress phase 1 brackets the private key operation and is closed by notifyEnd(1) only
		// when signing succeeds.
		notifyStart(1);
		Log.log(MessageManager.getMessage(strings[19]));
		// signData receives the precomputed hash rather than raw data, together with the key and
		// certificate info and the password container.
		byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(
				digest, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), passwordContainer);

		// digestAlgorithmOid returns null for digests it does not list.
		final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgorithm =
				this.digestAlgorithmOid(signingProperties);

		// Starts empty; addTimeStamp and addCertificatesAndCrls later append to the set that
		// getUnauthenticatedAttributes returns.
		SET unauthenticatedAttributes = new SET();

		SignerInfo signer = new SignerInfo();
		signer.a(new INTEGER(1L));
		signer.a(issuerAndSerial);
		signer.a(digestAlgorithm);
		signer.b(digestEncryptionAlgorithm);
		signer.a(parameters);
		signer.b(unauthenticatedAttributes);
		signer.a(new OCTET_STRING(signature));

		Log.log(MessageManager.getMessage(strings[14]));
		notifyEnd(1);

		return signer;
	}

	/**
	 * Assembles the signed attributes in a fixed order: a content type attribute (not for counter
	 * signatures), the message digest, and a certificate reference. When options is non-null it
	 * can also add signing time, the contentType bytes, a content timestamp and a commitment type.
	 */
	public SET buildAuthenticatedAttributes(
			byte[] messageDigest,
			org.mozilla.jss.pkix.cert.Certificate certificate,
			String contentType) throws Exception {

		Log.log(MessageManager.getMessage(strings[30]));
		XmlElement[] options;
		SET _authenticatedAttributes;

		options = getOptions();
		_authenticatedAttributes = new SET();

		// Counter signatures leave out this first attribute, whose single value is an object
		// identifier.
		if (!signingProperties.isCounterSignature()) {

			SET values = new SET();
			values.addElement(new OBJECT_IDENTIFIER(strings[5]));

			_authenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
					new OBJECT_IDENTIFIER(strings[20]), values));
		}

		SET values;

		values = new SET();
		// The content hash goes in as an OCTET STRING, which binds the signed content to the
		// signature.
		values.addElement(new OCTET_STRING(messageDigest));

		_authenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				strings[24]), values));

		// values and certificateIds are shared by the two blocks below: with SHA-1 and null
		// options both run, so the second block adds a second certificate encoding to the same
		// sequence and set.
		values = new SET();
		SEQUENCE certificateIds = new SEQUENCE();

		// The encoding depends on the digest. SHA-1 encodes the certificate alone inside a
		// DigestAttribute, while other digests encode it with the chosen digest algorithm inside
		// an AttributeSet.
		boolean sha1 = signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1;
		if (sha1) {
			certificateIds.addElement(CmsEncoder.encode(certificate));
			values.addElement(new DigestAttribute(certificateIds));

			_authenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					strings[25]), values));
		}

		if (!sha1 || options == null) {
			certificateIds.addElement(CmsEncoder.encode(certificate, signingProperties.getDigestAlgorithm()));
			values.addElement(new AttributeSet(certificateIds));
			_authenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					strings[16]), values));
		}

		// The time is taken once, so signingResult and the UTCTime attribute carry the same
		// instant.
		Date signingTime = new GregorianCalendar().getTime();
		if (options != null) {
			if (signingResult != null) {
				signingResult.setTime(signingTime);
			}
		}

		// PAdES signatures skip both the signing time and the contentType attribute.
		if (options != null && !signingProperties.getSignatureType().isPADES()) {
			values = new SET();
			values.addElement(new org.mozilla.jss.asn1.UTCTime(signingTime));

			_authenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					strings[23]), values));

			if (contentType != null) {
				values = new SET();
				// getBytes() uses the platform default charset, so the attribute bytes depend on
				// the runtime for characters outside ASCII.
				values.addElement(new OCTET_STRING(contentType.getBytes()));

				_authenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
						strings[1]), values));
			}
		}
		// The content timestamp is built over the content hash before signing, under progress
		// phase 8.
		if (options != null && signingProperties.getContentTimeStamp() != null) {
			notifyStart(8);

			values = new SET();
			values.addElement(TimeStampingService.buildTimeStamp(messageDigest,
					signingProperties.getContentTimeStamp()));

			_authenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
					new OBJECT_IDENTIFIER(strings[6]), values));

			notifyEnd(8);
		}
		// With options non-null, a commitment attribute is added only when the type and its OID
		// are both non-null. With options null, getOID is called and the method returns before the
		// closing log line.
		CommitmentType commitmentType = signingProperties.getCommitmentType();
		if (options == null || commitmentType != null) {
			if (options != null) {
				commitmentType = signingProperties.getCommitmentType();
			}
			OBJECT_IDENTIFIER commitmentOid = commitmentType.getOID();
			if (options == null) {
				return _authenticatedAttributes;
			}

			if (commitmentOid != null) {
				values = new SET();
				values.addElement(new CommitmentTypeIndication(commitmentOid));

				_authenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
						new OBJECT_IDENTIFIER(strings[38]), values));
			}
		}

		Log.log(MessageManager.getMessage(strings[2]));
		return _authenticatedAttributes;
	}

	/**
	 * Hashes the signature value with the TSA's digest algorithm and requests a token for that
	 * hash. It checks the token strictly against the same signature value and stores it as an
	 * unsigned attribute. InvalidBERException becomes code 1029, ProviderException becomes code
	 * 2999, and any other throwable is rethrown unchanged.
	 */
	protected void addTimeStamp(SignerInfo signer,
								RevocationChecker verifier) throws PasswordException, CodedEngineException, SigningException, KeyGenerationException {
		try {
			TimeStampingResultWrapper timeStampingResult = new TimeStampingResultWrapper();
			XmlElement[] options = getOptions();
			// The wrapper is attached before the request so that the details filled in during the
			// request reach signingResult.
			if (options != null && signingResult != null)
				signingResult.setTimeStampingWrapper(timeStampingResult);

			notifyStart(0);
			try {
				TimeStampingService tsa = new TimeStampingService(signingProperties.getTimeStampingProperties(),
						passwordContainer);

				org.mozilla.jss.pkcs7.ContentInfo timeStamp = tsa.requestTimeStampWithResult(
						signingProperties.getPublicProvider().hashMessage(signer.getEncryptedDigest(),
								signingProperties.getTimeStampingProperties().getDigestAlgorithm()),
						signingProperties.getTimeStampingProperties().getDigestAlgorithm(), timeStampingResult,
						signingProperties.getLocalStore(), certificateFactory);
				// Verification happens before the token is attached, so a failed check throws and
				// no timestamp attribute is added.
				try {
					tsa.verifyTimeStampStrict(timeStamp, signer.getEncryptedDigest(), verifier,
							signingProperties.getLocalStore());
				} catch (InvalidBERException e) {
					throw new CodedEngineException(strings[34], 1029);
				}

				// Phase 0 is closed only on success; on any exception the progress phase stays
				// open.
				notifyEnd(0);

				SET timeStampValues = new SET();
				timeStampValues.addElement(timeStamp);
				signer.getUnauthenticatedAttributes().addElement(
						new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
								strings[10]), timeStampValues));
			} catch (ProviderException e) {
				throw new CodedEngineException(e.getMessage(), 2999);
			}
		} catch (Throwable undeclared) {
			// rethrow throws the original throwable as it is, including checked types that this
			// method does not declare.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Used for PKCS7_C signatures. It adds one attribute holding the encodings of the verifier's
	 * valid certificates and one holding its CRLs. With options null, only the first certificate
	 * is encoded and the CRL attribute is still added, but empty.
	 */
	private void addCertificatesAndCrls(SignerInfo signer, RevocationChecker verifier) {

		XmlElement[] options = getOptions();
		ArrayList certificates = verifier.getValidCertificates();
		SEQUENCE certificateValues = new SEQUENCE();
		for (int i = 0; i < certificates.size(); i++) {
			org.mozilla.jss.pkix.cert.Certificate certificate =
					(org.mozilla.jss.pkix.cert.Certificate) certificates.get(i);
			certificateValues.addElement(CmsEncoder.encode(certificate));
			if (options == null)
				break;
		}

		CertificateSequence certificateSequence =
				new CertificateSequence(certificateValues);
		SET sequenceValues = new SET();
		sequenceValues.addElement(certificateSequence);
		signer.getUnauthenticatedAttributes().addElement(new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(strings[31]), sequenceValues));

		SEQUENCE crlValues = new SEQUENCE();
		ArrayList entries = verifier.getRevocationEntries();
		// Only CRL entries are taken here; OCSP and other entry types are skipped.
		for (int i = 0; i < entries.size(); i++) {
			StoreEntry entry = (StoreEntry) entries.get(i);
			if (options == null)
				break;

			if (entry.getType() == StoreEntryType.CRL) {
				SEQUENCE crlVector = new SEQUENCE();
				// Each CRL gets its own single-element CrlSequence inside a CrlEntry whose other
				// two parts are null.
				crlVector.addElement(CmsEncoder.encodeCrl(((RevocationList) entry).getCrl()));

				CrlSequence crlSequence = new CrlSequence(crlVector);
				crlValues.addElement(new CrlEntry(crlSequence, null, null));
			}
		}
		SET crlValue = new SET();
		crlValue.addElement(crlValues);
		signer.getUnauthenticatedAttributes().addElement(
				new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[35]), crlValue));
	}

	/**
	 * Merges the verifier's certificates and revocation data into the SignedData itself instead of
	 * into signer attributes. Exceptions are printed and swallowed, so signing continues without
	 * this data.
	 */
	private void addValidationData(SignedData signedData, SignerInfo signer, RevocationChecker verifier) {

		XmlElement[] options = getOptions();
		ArrayList certificates = verifier.getValidCertificates();
		try {
			SET certificateValues = signedData.getCertificates();
			if (options != null && certificateValues == null) {
				certificateValues = new SET();
			}
			for (org.mozilla.jss.pkix.cert.Certificate certificate : (ArrayList<org.mozilla.jss.pkix.cert.Certificate>) certificates) {
				if (options == null)
					return;

				// Duplicate check: a certificate is skipped when a type 0 entry already holds one
				// whose d() bytes are equal under ByteArrayUtil.equals.
				boolean found = false;
				for (int i = 0; i < certificateValues.size(); i++) {
					CertificateChoices certificateChoice = (CertificateChoices) certificateValues.elementAt(i);
					if (certificateChoice.getType() == 0
							&& ByteArrayUtil.equals(certificate.d(),
									certificateChoice.getCertificate().d()))
						found = true;
				}
				if (!found)
					certificateValues.addElement(new CertificateChoices(0, certificate));
			}

			SET revocationValues = signedData.getCrls();
			// With options non-null, a missing CRL set is created and handed to signedData.b. With
			// options null, b receives the existing value and the loop below returns on its first
			// entry.
			if (options == null || revocationValues == null) {
				if (options != null)
					revocationValues = new SET();
				signedData.b(revocationValues);
			}
			ArrayList entries = verifier.getRevocationEntries();
			for (int i = 0; i < entries.size(); i++) {
				StoreEntry entry = (StoreEntry) entries.get(i);
				RevocationInfoChoice revocationInfo = null;
				if (options == null)
					return;

				// CRLs are wrapped directly. OCSP responses are wrapped as an AgreementInfo
				// carrying an OID and the encoded response as ANY.
				if (entry.getType() == StoreEntryType.CRL) {
					revocationInfo = new RevocationInfoChoice(((RevocationList) entry).getCrl());
				} else if (entry.getType() == StoreEntryType.OCSP) {
					AgreementInfo ocspValue = new AgreementInfo(new OBJECT_IDENTIFIER(strings[15]),
							new org.mozilla.jss.asn1.ANY(
									((OcspEntry) entry).getResponse().getEncoded()));
					revocationInfo = new RevocationInfoChoice(ocspValue);
				}
				revocationValues.addElement(revocationInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first top-level SignerInfo that matches signBy, either directly or through a
	 * nested signer. With options null, only the first signer is examined.
	 */
	protected SignerInfo findSignature(SignedData signedData, String signBy) {
		XmlElement[] options = getOptions();
		SET signers = signedData.getSignerInfos();
		for (int i = 0; i < signers.size(); i++) {
			SignerInfo signer = findSignatureByName((SignerInfo) signers.elementAt(i),
					signBy);
			if (options == null)
				break;
			if (signer != null) {
				return signer;
			}
		}
		return null;
	}

	/**
	 * Matches on the name from CmsEncoder.signerName; otherwise it looks through unsigned
	 * attributes of the nested-signature OID type and recurses into each value as a SignerInfo.
	 * With options null, it returns null when the direct name does not match.
	 */
	protected SignerInfo findSignatureByName(SignerInfo signer, String signBy) {
		XmlElement[] options = getOptions();
		String signerName = CmsEncoder.signerName(signer);
		if (signerName.equals(signBy)) {
			return signer;
		}
		SET unauthenticatedAttributes = signer.getUnauthenticatedAttributes();
		if (options != null) {
			if (unauthenticatedAttributes == null)
				return null;
			unauthenticatedAttributes = signer.getUnauthenticatedAttributes();
		}
		for (int i = 0; i < unauthenticatedAttributes.size(); i++) {
			org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) unauthenticatedAttributes
					.elementAt(i);

			if (options == null)
				return null;

			if (attribute.getType().equals(new OBJECT_IDENTIFIER(strings[13]))) {

				SET attributeValues = attribute.getValues();
				for (int v = 0; v < attributeValues.size(); v++) {
					SignerInfo nestedSignature = findSignatureByName(
							(SignerInfo) attributeValues.elementAt(v), signerName);
					if (nestedSignature != null) {

						return nestedSignature;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Signs a file into another, using the input URI's file name as the signBy name.
	 */
	public void signFile(URI fileIn, URI path) throws PasswordException,
			Exception {

		TransportData data = new TransportData(fileIn);
		OutputData destination = new OutputData(path);
		signStream(data, ByteUtils.getFileName(fileIn), destination);

	}

	/**
	 * Reads and hashes the content, signs it, extends the signature via verifySignature, and
	 * encodes the resulting ContentInfo to the destination. It also records the signed attributes
	 * in signingResult when one is set.
	 */
	public void signStream(TransportData data, String signBy,
			OutputData destination) throws PasswordException, Exception {

		XmlElement[] options = getOptions();
		pl.com.galmelix.crypto.common.utils.MemoryMonitor.setEnabled(false);

		pl.com.galmelix.crypto.common.utils.Log.log(MessageManager
				.getMessage(strings[9]));

		org.mozilla.jss.pkcs7.ContentInfo contentInfo;

		byte[] digest;
		byte[] content = null;
		URI contentUri = null;

		// The rule depends on options. When it is null, the content is attached only when
		// isDataAttach() is false. Otherwise it is attached when isDataAttach() is true and ASiC
		// is off.
		boolean attachContent;
		if (options == null) {
			attachContent = !signingProperties.isDataAttach();
		} else {
			attachContent = signingProperties.isDataAttach() && !signingProperties.isAsic();
		}

		if (attachContent) {
			// With options non-null and data reporting content, the file at its URI is used and
			// hashed from a FileInputStream instead of being read into a byte array.
			if (options != null && data.hasContent())
				contentUri = data.getUri();
			else
				content = DataReader.readData(data);

			if (contentUri != null) {

				digest = signingProperties.getPublicProvider().hashMessage(
						new FileInputStream(new File(contentUri)),
						signingProperties.getDigestAlgorithm());

				contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(new File(contentUri));

			} else {
				digest = signingProperties.getPublicProvider().hashMessage(content,
						signingProperties.getDigestAlgorithm());
				contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(content);
			}
		} else {
			// Without attached content, the ContentInfo holds only a type OID, and readAndHash
			// computes the digest straight from the data.
			contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(
					new OBJECT_IDENTIFIER(strings[3]),
					null);

			digest = DataReader.readAndHash(data,
					signingProperties.getDigestAlgorithm(),
					null);
		}
		pl.com.galmelix.crypto.common.utils.Log.log(MessageManager
				.getMessage(strings[21]));

		// signBy is passed as the contentType argument of signContent.
		SignerInfo signerInfo = signContent(digest, signBy);
		SET signerInfos = new SET();
		signerInfos.addElement(signerInfo);

		final SignedData signedData = buildSignedData(signerInfos, contentInfo);

		signerInfo.a(signedData);

		// Must follow signing, because the timestamp covers the signature value. It must also come
		// before encoding, so the added attributes and validation data reach the output.
		verifySignature(signedData, signerInfo);

		pl.com.galmelix.crypto.common.utils.MemoryMonitor.logMemory();
		// The outer ContentInfo wraps the SignedData; this is what is encoded below.
		contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData);


		pl.com.galmelix.crypto.common.utils.MemoryMonitor.logMemory();

		notifyStart(2);
		boolean hasOutputStream = destination.isInline();

		// Options null always enters here, and asic then equals isInline(). Options non-null
		// enters only for inline destinations, and asic then follows isAsic().
		if (options == null || hasOutputStream) {

			boolean asic = hasOutputStream;
			if (options != null) {
				pl.com.galmelix.crypto.common.utils.Log.log(MessageManager
						.getMessage(strings[39]));

				pl.com.galmelix.crypto.common.utils.MemoryMonitor.logMemory();
				asic = signingProperties.isAsic();
			}

			// The ASiC path hands the encoded bytes to SignatureFileWriter along with the data URI
			// and destination path. With options null, it also encodes to the destination stream.
			if (asic) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				contentInfo.encode(os);

				pl.com.galmelix.crypto.common.utils.SignatureFileWriter.write(
						os.toByteArray(),
						SignatureType.PKCS7,
						data.getUri(),
						destination.getPath());

				if (options == null) {
					OutputStream os2 = destination.toStream();
					contentInfo.encode(os2);
					os2.close();

				}

			} else {
				OutputStream os = destination.toStream();
				contentInfo.encode(os);
				os.close();
			}

			// With options null or a flagged destination, DataWriter copies what sits at the path
			// to the final destination.
			if (options == null || destination.isFlagged())
				DataWriter.writeData(destination.getPath(),
						destination.getDestination());

			pl.com.galmelix.crypto.common.utils.MemoryMonitor.logMemory();
			String message = MessageFormat.format(MessageManager
							.getMessage(strings[28]),
					ByteUtils.toDisplayString(destination.getPath()));

			pl.com.galmelix.crypto.common.utils.Log.log(message);
		}

		// With options null this encodes the structure again to destination.toStream(). With
		// options non-null, only non-inline destinations are written here.
		if (options == null || !hasOutputStream) {
			contentInfo.encode(destination.toStream());
		}

		pl.com.galmelix.crypto.common.utils.MemoryMonitor
				.logMemory();
		notifyEnd(2);

		// signingResult receives the signed attributes as ASN1Utils extracts them from the
		// SignerInfo.
		SigningResultWrapper signingResult_2 = signingResult;
		if (signingResult_2 != null) {
			signingResult_2 = signingResult;
			signingResult_2.setAttributes(ASN1Utils.extractAttributes(
					signerInfo.getAuthenticatedAttributes(), signerInfo));
		}
	}

	/**
	 * Logs before and after delegating to signFile.
	 */
	public void signFileWithProperties(URI fileIn, URI fileOut,
			SigningProperties properties) throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		pl.com.galmelix.crypto.common.utils.Log.log(MessageManager.getMessage(strings[37]));

		signFile(fileIn, fileOut);

		pl.com.galmelix.crypto.common.utils.Log.log(MessageManager.getMessage(strings[12]));
	}

	/**
	 * Uses the data path as signBy, falling back to a fixed name when it is null. With options
	 * null, nothing is signed and only the path is logged.
	 */
	public void signStreamWithProperties(TransportData data,
			OutputData destination, SigningProperties properties)
			throws PasswordException, Exception {
		this.signingProperties = signingProperties;

		XmlElement[] options = getOptions();
		pl.com.galmelix.crypto.common.utils.Log.log(MessageManager.getMessage(strings[18]));

		String alias = data.getPath();
		String message = alias;
		if (options != null) {
			signStream(data, alias != null ? alias : strings[4], destination);

			message = MessageManager.getMessage(strings[22]);
		}
		pl.com.galmelix.crypto.common.utils.Log.log(message);
	}

	/**
	 * Picks the signature algorithm identifier from the digest algorithm, using one table of four
	 * OIDs when a name reached through the signing certificate equals strings[17] ignoring case,
	 * and another table otherwise. Digests not listed give null. With options null, only SHA-1
	 * maps, to the OID the second table uses for SHA-512.
	 */
	org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmOid(SigningProperties properties) {

		XmlElement[] options = getOptions();
		if (options != null) {
			if (properties.getKeyCertInfo().getCertDecoded().e().h()
					.a_4().a_4().b().equalsIgnoreCase(strings[17])) {
				if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1)
					return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(strings[26]),
							new NULL());
				if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256)
					return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(strings[11]),
							new NULL());
				if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384)
					return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(strings[27]),
							new NULL());
				if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
					return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(strings[32]),
							new NULL());
				}

				return null;
			}

			if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						strings[7]), new NULL());
			}
			if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						strings[36]),
						new NULL());
			}
			if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						strings[33]),
						new NULL());
			}
			if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(
						strings[0]),
						new NULL());
			}

			return null;
		}

		if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(
					strings[0]),
					new NULL());
		}

		return null;
	}

	/**
	 * Extends the new signature step by step based on the signature type. Types beyond PKCS7 get a
	 * timestamp. Types beyond PKCS7_T that are not PAdES also get a check of the signer
	 * certificate, then certificate and CRL attributes for PKCS7_C, and SignedData validation data
	 * for types beyond PKCS7_C. With options null, it returns after the first log line.
	 */
	public void verifySignature(final SignedData signedData, SignerInfo signer)
			throws SigningException, CodedEngineException, PasswordException,
			InvalidBERException, KeyGenerationException {
		try {
			XmlElement[] options = getOptions();
			pl.com.galmelix.crypto.common.utils.Log.log(MessageManager.getMessage(strings[8]));

			SignatureType signatureType = signingProperties.getSignatureType();
			if (options == null) {
				return;
			}
			if (signatureType.isParentThan(SignatureType.PKCS7)) {

				// The verifier checks against the local store as of the current time.
				VerifyingProperties verifyingProperties = new VerifyingProperties();
				verifyingProperties.setLocalStore(signingProperties.getLocalStore());
				verifyingProperties.setVerifyingDate(new GregorianCalendar()
						.getTime());

				RevocationChecker verifier = new RevocationChecker(
						verifyingProperties, signingProperties.getPublicProvider(),
						verifyingProperties.getVerifyingDate(), null);
				addTimeStamp(signer, verifier);
				if (signatureType.isParentThan(SignatureType.PKCS7_T)
						&& !signatureType.isPADES()) {
					// Runs before the two add methods, which read getValidCertificates and
					// getRevocationEntries from the same verifier.
					verifier.verifyCertificate(signingProperties.getKeyCertInfo()
							.getCertDecoded(), true,
							1, null);
					if (signatureType == SignatureType.PKCS7_C) {
						addCertificatesAndCrls(signer, verifier);
					}
					if (signatureType.isParentThan(SignatureType.PKCS7_C))
						addValidationData(signedData, signer, verifier);
				}
			}

			pl.com.galmelix.crypto.common.utils.Log.log(MessageManager.getMessage(strings[29]));
		} catch (Throwable undeclared) {
			// Same rethrow pattern as addTimeStamp, so undeclared checked exceptions escape
			// unchanged.
			throw rethrow(undeclared);
		}
	}

	public static void setOptions(XmlElement[] options) {
		CmsSigner.options = options;
	}

	public static XmlElement[] getOptions() {
		return options;
	}

	/**
	 * Filled once by the static initializer and read by index throughout the class for message
	 * keys and object identifiers.
	 */
	private static final String[] strings;

	// decodes the message keys and object identifiers used by this class
	static {

		// Forty slots; count moves forward by one for each decoded chunk.
		String[] decoded = new String[40];
		XmlElement[] initialOptions = new XmlElement[3];
		int count = 0;
		// Runs before anything else, so getOptions() returns a non-null array of three null
		// elements until setOptions is called with another value.
		setOptions(initialOptions);

		String blob = "";
		int blobLength = "".length();
		// The first chunk length is given here; every later length is read from the character that
		// follows the previous chunk.
		char chunkLength = '\u0015';
		int position = -1;
		int key = 27;
		boolean lastBlob = false;
		while (true) {
			position++;
			String chunk = blob.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				// Each character is XORed with key XOR a mask that cycles through seven values by
				// index modulo 7.
				switch (index % 7) {
					case 0:
						mask = 23;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 68;
						break;
					case 3:
						mask = 16;
						break;
					case 4:
						mask = 84;
						break;
					case 5:
						mask = 84;
						break;
					default:
						mask = 126;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			// After a chunk, position moves to the next length character. The position++ at the
			// loop top then skips it, so the next chunk starts right after it.
			if ((position += chunkLength) < blobLength) {
				chunkLength = blob.charAt(position);
				continue;
			}
			// The loop makes two passes, with a different key and starting length in the second,
			// and ends after the second pass runs out.
			if (lastBlob) {
				break;
			}
			// the second part is decoded with another key
			lastBlob = true;
			blob = "";
			blobLength = "".length();
			chunkLength = '\u001a';
			position = -1;
			key = 74;
		}

		strings = decoded;
	}

	/**
	 * T is inferred as an unchecked type at each call site, so the erased cast throws x unchanged.
	 * The RuntimeException return type lets callers write throw rethrow(x) to end a branch.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable x)
			throws T {
		throw (T) x;
	}
}
