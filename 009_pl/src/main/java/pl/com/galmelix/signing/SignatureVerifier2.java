/*
 * Verifies one PDF signature's CMS SignerInfo. It recomputes the digest of the signed byte ranges,
 * checks the signed attributes and the cryptographic signature, then fixes the verification time
 * from embedded or document time-stamps and checks the signing certificate at that time.
 * Validation data stored in the document's DSS for the signature or a time-stamp is merged into
 * the shared local store, and the signatureLTV flag records whether any was found so that
 * revocation checking can be switched on. When the requested signature type calls for it, a new
 * document time-stamp is embedded and the reader is reloaded with the stamped output.
 */
package pl.com.galmelix.signing;

import pl.com.galmelix.encoding.NameStrings;
import com.itextpdf.text.pdf.PdfDictionary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.EngineCodeException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.cert.TimeStampClient;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.TimeStampInfo;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DocumentReader;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.ReferenceEntry;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.settings.Settings2;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.Tupple;

/**
 * The fields used below (errorMessage, errorCode, verifyingProperties, resultWrapper,
 * signatureEngine, wrapperFactory, timeStampFactory) and the stage methods come from
 * SignatureVerifier; each public verify call overwrites the error fields.
 */
public class SignatureVerifier2 extends SignatureVerifier {

	/**
	 * Entry point that takes the signing certificate out of the SignerInfo with ASN1Utils and
	 * delegates; it returns false on a verification failure, with errorMessage and errorCode set,
	 * and throws on structural problems.
	 */
	public boolean verify(SignerInfo signerInfo,
			String fieldName, DocumentReader reader)
			throws PasswordException, ProviderException, IOException,
			InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException,
			EngineCodeException, VerificationException, EngineException, NoSuchAlgorithmException {
		// Resets the error state so that a failure from an earlier call is not reported again; -1
		// means no error.
		this.errorMessage = "";
		this.errorCode = -1;
		org.mozilla.jss.pkix.cert.Certificate signingCertificate = ASN1Utils
				.getSigningCertificate(signerInfo);
		return verifyWithSignature(signerInfo, signingCertificate, fieldName,
				reader);
	}

	/**
	 * The order of steps matters: cryptographic checks (stage 3), then certificate attribute, then
	 * time from time-stamps, then certificate validity and chain checks (stage 4). Each failing
	 * check returns at once with its own code.
	 */
	public boolean verifyWithSignature(SignerInfo signerInfo,
			org.mozilla.jss.pkix.cert.Certificate signingCertificate, String sigName, DocumentReader reader) throws IOException, EngineException, NoSuchFieldException, NoSuchAlgorithmException {
		this.errorMessage = "";
		this.errorCode = -1;
		signerInfo.encode(new java.io.ByteArrayOutputStream());
		beginStage(3);

		boolean signatureLTV = false;
		// The DSS lookup key is derived from this signature's Contents bytes; the certificates,
		// CRLs and OCSP responses are all fetched under that key.
		String fieldDigest = reader.getDssKey(reader.getSignatureContents(sigName));
		List<byte[]> certChain = reader.getDssCertificates(fieldDigest);
		List<byte[]> crlChain = reader.getDssCrls(fieldDigest);
		List<byte[]> ocspChain = reader.getDssOcsps(fieldDigest);
		LocalStore store = this.verifyingProperties.getLocalStore();
		// A per-signature store is built and merged only when certificates are present; CRLs or
		// OCSPs alone do not mark the signature as LTV.
		if (certChain.size() > 0) {
			LocalStore signatureStore = LocalStore.prepareLocalStore(certChain, ocspChain, crlChain,
					this.signatureEngine, null);
			this.verifyingProperties.getLocalStore().add(signatureStore);
			signatureLTV = true;
		}

		// With no result wrapper all reporting is skipped, but verification still runs in full.
		if (this.resultWrapper != null) {

			// TSL data is added to the local store before the path is built so that its anchors
			// can take part; in crypto-only mode no path is built at all.
			if (!this.verifyingProperties.isPerformOnlyCryptoVerification()) {
				if (Settings2.isEnabled()) {
					LocalStore.buildFromTSL(
							this.verifyingProperties.getLocalStore(),
							signingCertificate,
							this.verifyingProperties.getVerifyingDate());
				}
				CertificateInfoWrapper[] certPath = ASN1Utils.buildCertPath(
						signingCertificate, this.verifyingProperties.getLocalStore(),
						this.wrapperFactory, this.verifyingProperties.getVerifyingDate());
				this.resultWrapper.setCertPath(certPath);
			}
			this.resultWrapper.setVerifyingLocalStore(this.verifyingProperties
					.getLocalStore());
			this.resultWrapper.setSigningCertificate(signingCertificate);

			// When no signed-data buffer was given but references exist, the first reference's
			// data location is reported as the signed data.
			if (this.verifyingProperties.getSignedDataBuffer() == null
					&& this.verifyingProperties.getReferenceWrappers() != null
					&& this.verifyingProperties.getReferenceWrappers().size() > 0) {
				this.resultWrapper.setSignedData(((ReferenceWrapper) this.verifyingProperties
						.getReferenceWrappers().get(0)).getDataLocation());
			}
		}

		// Both algorithms come from the OIDs in the SignerInfo, not from the PDF dictionary.
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
				.fromOid(signerInfo.getDigestAlgorithm().toOID());

		SupportedSignatureAlgorithm encryptionAlgorithm = SupportedSignatureAlgorithm
				.fromAlgorithmId(signerInfo.getDigestEncryptionAlgorithmIdentifier());

		PdfDictionary signatureDict = reader.getSignatureDictionary(sigName);
		if (signatureDict == null) {
			throw new EngineException(strings[7] + sigName
					, 2999);
		}

		// The digest covers the signed byte ranges supplied by reader.updateDigest; a digest name
		// the JCA does not know becomes EngineException 2999.
		byte[] docDigest;
		try {
			MessageDigest messageDigest = MessageDigest
					.getInstance(digestAlgorithm.toString());
			reader.updateDigest(messageDigest, signatureDict);
			docDigest = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new EngineException(strings[2] + sigName
					, 2999);
		}

		reader.fillSignatureInfo(sigName, this.resultWrapper);
		reader.fillDictionaryInfo(signatureDict, this.resultWrapper);

		// If the dictionary holds a previous signed value, it must equal the fresh digest (else
		// code 1007). When it matches, docDigest becomes the digest of that value, and signed
		// attributes are then checked against this second-level hash.
		byte[] previousSignData = reader.getPreviousSignedData(signatureDict);
		if (previousSignData != null) {
			if (!ByteUtils.areEqual(docDigest, previousSignData)) {
				this.errorMessage = MessageManager
						.getMessage(strings[4]);
				this.errorCode = 1007;
				return false;
			} else {
				MessageDigest messageDigest = MessageDigest
						.getInstance(digestAlgorithm.toString());
				messageDigest.update(previousSignData);
				docDigest = messageDigest.digest();
			}
		}

		SET authenticatedAttributes = signerInfo.getAuthenticatedAttributes();
		byte[] signedResult = null;
		// A non-null ValidationResult is a failure that carries its own message and code; on
		// success the encoded attribute set becomes the data the signature must cover.
		if (authenticatedAttributes != null) {
			ValidationResult validationResult = ErrorChecker.checkSignedAttributes(
					authenticatedAttributes, this.resultWrapper, docDigest,
					this.verifyingProperties, this.wrapperFactory);
			if (validationResult != null) {
				this.errorMessage = validationResult.getMessage();
				this.errorCode = validationResult.getCode();
				return false;
			}
			signedResult = org.mozilla.jss.asn1.ASN1Util.encode(authenticatedAttributes);
		}

		byte[] encryptedDigest = signerInfo.getEncryptedDigest();

		boolean verifyValue = false;

		Log.log(MessageFormat.format(MessageManager
				.getMessage(strings[12]),
				encryptionAlgorithm.toString()));

		// Without signed attributes the signature covers the document bytes directly, or the
		// previous signed value when one exists.
		if (signedResult == null) {
			try {
				Signature signatureEngineEI;
				signatureEngineEI = this.signatureEngine
						.initVerifySignature(signingCertificate,
								encryptionAlgorithm);
				if (previousSignData != null) {
					signatureEngineEI.update(previousSignData);
				} else {
					reader.updateSignature(signatureEngineEI, signatureDict);
				}
				verifyValue = signatureEngineEI
						.verify(encryptedDigest);
			} catch (SignatureException e1) {
				// retry with the RSA algorithm matching the digest algorithm
				try {
					Signature signatureEngineEI = null;
					// Only SHA-1, SHA-256, SHA-384 and SHA-512 map to an RSA algorithm; for
					// example SHA384 selects SHA2_384withRSA. Any other digest leaves the engine
					// null and verifyValue false.
					if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
						signatureEngineEI = this.signatureEngine
								.initVerifySignature(signingCertificate,
										SupportedSignatureAlgorithm.SHA1withRSA);
					} else if (digestAlgorithm == SupportedDigestAlgorithm.SHA256) {
						signatureEngineEI = this.signatureEngine
								.initVerifySignature(signingCertificate,
										SupportedSignatureAlgorithm.SHA2_256withRSA);
					} else if (digestAlgorithm == SupportedDigestAlgorithm.SHA384) {
						signatureEngineEI = this.signatureEngine
								.initVerifySignature(signingCertificate,
										SupportedSignatureAlgorithm.SHA2_384withRSA);
					} else if (digestAlgorithm == SupportedDigestAlgorithm.SHA512) {
						signatureEngineEI = this.signatureEngine
								.initVerifySignature(signingCertificate,
										SupportedSignatureAlgorithm.SHA2_512withRSA);
					}
					if (signatureEngineEI != null) {
						if (previousSignData != null) {
							signatureEngineEI.update(previousSignData);
						} else {
							reader.updateSignature(signatureEngineEI, signatureDict);
						}
						verifyValue = signatureEngineEI
								.verify(encryptedDigest);
					}
				} catch (Exception e2) {
					// the retry failed as well; the signature stays unverified
				}
			} catch (Exception e) {
				// Other exceptions are printed and verifyValue stays false, so the 1009 branch
				// below reports the failure.
				e.printStackTrace();
			}
		} else {
			// With signed attributes the engine checks the signature over their encoding, using
			// both the signature and digest algorithms.
			verifyValue = this.signatureEngine.verifySignature(signedResult,
					encryptedDigest, encryptionAlgorithm, signingCertificate,
					digestAlgorithm);
		}

		// Without attributes there is no second encoding to try, so the failure is final.
		if (!verifyValue && authenticatedAttributes == null) {
			this.errorMessage = MessageManager
					.getMessage(strings[9]);
			this.errorCode = 1009;
			return false;
		}

		if (!verifyValue) {
			// verify against the attributes encoded with their own tag
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Second attempt over a differently tagged encoding of the same attributes; only if
			// both fail is 1009 returned, with a different message than the no-attributes case.
			authenticatedAttributes.BERencode(
					authenticatedAttributes.getTag(), stream);
			verifyValue = this.signatureEngine.verifySignature(
					stream.toByteArray(), encryptedDigest,
					encryptionAlgorithm, signingCertificate,
					digestAlgorithm);
			if (!verifyValue) {
				this.errorMessage = MessageManager
						.getMessage(strings[1]);
				this.errorCode = 1009;
				return false;
			}
		}

		String fFassData = MessageFormat.format(MessageManager
				.getMessage(strings[6]),
				encryptionAlgorithm.toString());
		Log.log(fFassData);
		endStage(3);
		// Checks that the signed attributes bind this certificate; a mismatch gives code 1039.
		boolean certificateIntegrityCheck = ErrorChecker.checkSigningCertificateAttribute(
				authenticatedAttributes, signingCertificate);

		if (!certificateIntegrityCheck) {
			this.errorMessage = MessageManager
					.getMessage(strings[3]);
			this.errorCode = 1039;
			return false;
		}

		// The checker starts at the configured verifying date; each verified time-stamp later
		// moves its verification date.
		Date time = this.verifyingProperties.getVerifyingDate();
		RevocationChecker sm = new RevocationChecker(this.verifyingProperties,
				this.signatureEngine, time, this.resultWrapper);
		// An explicit id selects one unsigned attribute by index; Integer.parseInt throws
		// NumberFormatException for a non-numeric id.
		if (this.verifyingProperties.getTimeStampId() != null) {
			applyTimeStamps(
					signerInfo,
					Integer.parseInt(this.verifyingProperties.getTimeStampId()),
					sm, encryptedDigest, this.verifyingProperties.getLocalStore());
		} else {
			time = this.verifyingProperties.getVerifyingDate();

			// Field names in document order; the field right after this signature must be a
			// document time-stamp before archive time-stamps are processed. Example: fields [A,
			// T1, T2] and sigName A give lastS 0, so T1 is tested; a missing name gives -1, so
			// field 0 is tested.
			List<ReferenceEntry> dss = reader.getSignatureFields();
			ArrayList<String> tsTokens = new ArrayList<String>();

			for (int i = 0; i < dss.size(); i++) {
				tsTokens.add((dss.get(i)).getName());
			}
			int lastS = tsTokens.lastIndexOf(sigName);

			if (tsTokens.size() > lastS + 1
					&& reader.isDocumentTimeStamp(tsTokens.get(lastS + 1))) {
				ArrayList<String> docNames = reader
						.getDocumentTimeStampNames();
				byte[] timeStampBytes = null;
				// Keyed by the time inside each token, so two tokens with the same time keep only
				// the one read last.
				Map<Date, Tupple<String, byte[]>> processedTimeStamps = new HashMap();
				TimeStampClient client = new TimeStampClient(
						this.verifyingProperties.getTimeStampingProperties(),
						this.timeStampFactory);
				for (String tsDocName : docNames) {
					timeStampBytes = reader.getSignatureContents(tsDocName);
					org.mozilla.jss.pkcs7.ContentInfo c = null;
					// A token that fails to decode is skipped and plays no part below.
					try {
						c = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils
								.decode(org.mozilla.jss.pkcs7.ContentInfo
										.getTemplate(), timeStampBytes);
					} catch (Exception e) {
						// skip me
					}
					if (c == null)
						continue;
					Date ts = TimeStampClient.getTimeFromToken(c);
					processedTimeStamps.put(ts, new Tupple<String, byte[]>(
							tsDocName, timeStampBytes));
				}

				// The first entry processed is verified without revocation values; every later
				// entry uses the DSS data stored for its own token.
				boolean themVRV = true;
				for (Map.Entry<Date, Tupple<String, byte[]>> entry : processedTimeStamps
						.entrySet()) {

					Tupple<String, byte[]> token = entry.getValue();
					String tsDocName = token.getValue1();
					timeStampBytes = token.getValue2();

					// Unwraps ContentInfo, SignedData, the encapsulated octet string and TSTInfo
					// to get the message-imprint hash algorithm, so the time-stamp field's byte
					// ranges are hashed with the same algorithm the token used.
					OCTET_STRING tstInfoHash = (OCTET_STRING) ((SignedData) ((org.mozilla.jss.pkcs7.ContentInfo) (org.mozilla.jss.asn1.ASN1Util
							.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
									timeStampBytes))).
							getInterpretedContent()).getContentInfo().getInterpretedContent();
					org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithmId = ((TimeStampInfo) (org.mozilla.jss.asn1.ASN1Util.decode(
									TimeStampInfo
											.getTemplate(), tstInfoHash
									.toByteArray()))).getMessageImprint().getHashAlgorithm();
					SupportedDigestAlgorithm tstDigestId = SupportedDigestAlgorithm
							.fromOid(algorithmId.getOID());
					String algorithm = tstDigestId.toString();
					PdfDictionary dict = reader
							.getSignatureDictionary(tsDocName);
					MessageDigest messageDigest = MessageDigest
							.getInstance(algorithm);
					reader.updateDigest(messageDigest, dict);

					byte[] tempDocDigest = messageDigest.digest();

					LocalStore tsStore = this.verifyingProperties.getLocalStore();
					if (themVRV) {
						this.verifyingProperties.setVerifyWithRevocationValues(false);
						themVRV = false;

						// The time returned by the token becomes the checker's new verification
						// date.
						time = client.verifyDocumentTimeStamp(timeStampBytes,
								tempDocDigest, sm, tsStore);

						sm.setVerificationDate(time);

						// Time source 0 and the wrapped token are reported only for the first
						// entry processed.
						if (this.resultWrapper != null) {
							this.resultWrapper.setTimeSource(0);
							this.resultWrapper.setTimeStampingWrapper(ASN1Utils.wrapTimeStamp(timeStampBytes, this.verifyingProperties.getLocalStore()
							, this.wrapperFactory));
						}
					} else {
						// use the validation data stored for this time-stamp
						String em_arch_doc_hash = reader.getDssKey(timeStampBytes);
						List<byte[]> em_signers_certs = reader.getDssCertificates(em_arch_doc_hash);
						List<byte[]> em_signers_crls = reader.getDssCrls(em_arch_doc_hash);
						List<byte[]> em_signers_ocsps = reader.getDssOcsps(em_arch_doc_hash);
						// Same rule as for the signature: certificates decide whether the token's
						// DSS data is merged and revocation checking is turned on.
						if (em_signers_certs.size() > 0) {
							LocalStore tsSignersStore = LocalStore.prepareLocalStore(em_signers_certs,
									em_signers_ocsps, em_signers_crls, signatureEngine, null);
							this.verifyingProperties.getLocalStore().add(tsSignersStore);
							signatureLTV = true;
							this.verifyingProperties.setVerifyWithRevocationValues(true);
						} else {
							this.verifyingProperties.setVerifyWithRevocationValues(false);
						}
						time = client.verifyDocumentTimeStamp(timeStampBytes,
								tempDocDigest, sm, tsStore);
						sm.setVerificationDate(time);
					}
				}
				// The loop may have turned revocation values off; they are turned back on when any
				// DSS certificates were found, before the signature's own time-stamp is checked
				// against the original store.
				if (signatureLTV) {
					this.verifyingProperties.setVerifyWithRevocationValues(true);
				}
				applyTimeStamps(signerInfo, null, sm,
						encryptedDigest, store);
			} else {
				// With no document time-stamp after this signature the flag is cleared even if DSS
				// data was merged above, so the configured date is used below.
				signatureLTV = false;
			}
		}
		beginStage(4);
		// When not LTV, a non-null configured date replaces any date set by time-stamps; a null
		// configured date leaves the checker's current date.
		if (!signatureLTV) {
			time = this.verifyingProperties.getVerifyingDate();
			if (time != null) {
				sm.setVerificationDate(time);
			}
		}

		if (this.resultWrapper != null) {
			this.resultWrapper.setTime(time);
		}

		// A failure reports the subject name and the time used, with code 1002.
		boolean certsIntegrityCheck = sm.isCertificateValid(signingCertificate);
		if (!certsIntegrityCheck) {
			String certSubjectDN = "";
			try {
				// If the subject cannot be decoded, the message is built with an empty string.
				certSubjectDN = NameStrings.text(signingCertificate.getInfo().getSubject());
			} catch (InvalidBERException e) {
				// the message is built with an empty subject
			}
			this.errorMessage = MessageFormat.format(MessageManager
					.getMessage(strings[0]), certSubjectDN, time);
			this.errorCode = 1002;
			return false;
		}

		// The revocation setting mirrors signatureLTV before the full chain check.
		if (signatureLTV) {
			this.verifyingProperties.setVerifyWithRevocationValues(true);
		} else {
			this.verifyingProperties.setVerifyWithRevocationValues(false);
		}

		// Uses the store captured at the start of the method.
		sm.verifyCertificate(signingCertificate, true, 1, store);

		// Re-stamping happens for an LTV refresh of an LTV signature, or whenever the new type
		// ranks above PAdES. Documents in memory and on disk take separate paths, and the reader
		// is closed and then reloaded so later reads see the stamped file.
		if ((signatureLTV && verifyingProperties.getNewSignatureType() == SignatureType.PAdES_LTV_REFRESH)
				|| verifyingProperties.getNewSignatureType().isParentThan(SignatureType.PAdES)) {
			File tsOut = null;
			if (reader.getFilePath() == null) {
				tsOut = timeStampBytes(reader.getContent(),
						signingCertificate, reader.getSignatureContents(sigName));
			} else {
				tsOut = timeStampFile(new File(reader.getFilePath()),
						signingCertificate, reader.getSignatureContents(sigName));
			}
			reader.close();
			reader.reload(tsOut);
		}
		endStage(4);

		// Attributes are reported only when the signature has signed attributes.
		if (this.resultWrapper != null && authenticatedAttributes != null) {
			this.resultWrapper.setAttributes(ASN1Utils.createAttributes(
					authenticatedAttributes, signerInfo));
		}

		return true;
	}

	/**
	 * Without unsigned attributes it returns at once and the checker's date is unchanged. With a
	 * null id every matching attribute is verified in order, each one resetting the date, so the
	 * last one wins; with an id only that index is examined, and a non-matching type there is
	 * ignored.
	 */
	private void applyTimeStamps(SignerInfo signerInfo, Integer timestampId,
			RevocationChecker sm, byte[] docDigest, LocalStore store)
			throws NoSuchFieldException, EngineException, IOException {

		SET unauthenticatedAttributes = signerInfo.getUnauthenticatedAttributes();
		if (unauthenticatedAttributes == null) {
			return;
		}

		org.mozilla.jss.pkcs7.Attribute attribute = null;

		if (timestampId == null) {
			for (int i = 0; i < unauthenticatedAttributes.size(); i++) {
				attribute = (org.mozilla.jss.pkcs7.Attribute) unauthenticatedAttributes
						.elementAt(i);
				if (new OBJECT_IDENTIFIER(strings[8]).equals(attribute
						.getType())) {
					Date date = verifyTimeStamp(attribute, sm, docDigest, store);
					sm.setVerificationDate(date);
				}
			}
		} else {
			// Bounds check on the index: with 2 attributes, id 2 throws 1010 and id 1 is used.
			if (timestampId.intValue() >= unauthenticatedAttributes.size()) {
				throw new EngineCodeException(
						MessageManager.getMessage(strings[5]), 1010);
			}
			attribute = (org.mozilla.jss.pkcs7.Attribute) unauthenticatedAttributes
					.elementAt(timestampId.intValue());
			if (new OBJECT_IDENTIFIER(strings[8]).equals(attribute
					.getType())) {
				Date date = verifyTimeStamp(attribute, sm, docDigest, store);
				sm.setVerificationDate(date);
			}
		}
	}

	/**
	 * Verifies one time-stamp attribute and returns its time. An attribute of the wrong type
	 * leaves the result null, which becomes error 1011; an exception leaves stage 7 open.
	 */
	private Date verifyTimeStamp(org.mozilla.jss.pkcs7.Attribute attribute,
			RevocationChecker sm, byte[] docDigest, LocalStore store)
			throws NoSuchFieldException, EngineException, IOException
	{
		beginStage(7);
		Date result = null;
		OBJECT_IDENTIFIER expectedType = new OBJECT_IDENTIFIER(strings[11]);
		if (expectedType.equals(attribute.getType())) {
			// Only the first value of the attribute is used.
			org.mozilla.jss.asn1.ASN1Value tsBlob = attribute
					.getValues().elementAt(0);
			TimeStampClient client = new TimeStampClient(
					this.verifyingProperties
							.getTimeStampingProperties(), this.timeStampFactory);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			tsBlob.encode(baos);

			org.mozilla.jss.pkcs7.ContentInfo signedData = null;
			byte[] sdRaw = null;
			// The value is first decoded as a ContentInfo; if that fails, it is read as an
			// OCTET_STRING and its raw bytes go to verifyEncodedToken.
			try {
				signedData = (org.mozilla.jss.pkcs7.ContentInfo) 
						ASN1Utils.decode(org.mozilla.jss.pkcs7.ContentInfo
								.getTemplate(), baos.toByteArray());
			} catch (Exception e) {
				// fall back to the octet string below
			}
			if(signedData == null)
			{
				OCTET_STRING rawPKCS7Data = (OCTET_STRING)org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING
						.getTemplate(), (org.mozilla.jss.asn1.ASN1Util.encode(tsBlob)));
				sdRaw = rawPKCS7Data.toByteArray();				
			}			
			
			if(signedData != null) {
				result = client.verifyToken(signedData,
						docDigest, sm, store);
				if(this.resultWrapper != null) {
					this.resultWrapper.setTimeStampingWrapper(ASN1Utils.wrapTimeStampToken(signedData, this.verifyingProperties.getLocalStore(),
							this.wrapperFactory));
				}
			} else {
				result = client.verifyEncodedToken(sdRaw,
						docDigest, sm, store);
				if(this.resultWrapper != null) {
					this.resultWrapper.setTimeStampingWrapper(ASN1Utils.wrapTimeStamp(sdRaw, this.verifyingProperties.getLocalStore(),
							this.wrapperFactory));
				}
			}
		}

		if (result == null) {
			throw new EngineCodeException(MessageManager
					.getMessage(strings[10]), 1011);
		}

		endStage(7);
		return result;
	}

	/**
	 * Reads the document through a stream; the reader is closed in finally. EngineCodeException
	 * passes through unchanged, and any other exception is wrapped with its message and cause.
	 */
	public File timeStampFile(File input,
			org.mozilla.jss.pkix.cert.Certificate signingCertificate, byte[] sigBlob)
			throws EngineException {
		DocumentReader pdfReader = null;
		File tempOut = null;
		try {
			pdfReader = new DocumentReader(new FileInputStream(input), input.getName());
			tempOut = timeStampDocument(pdfReader, signingCertificate,
					sigBlob);
		} catch (EngineCodeException e) {
			throw e;
		} catch (Exception e) {
			throw new EngineException(e.getMessage(), e.getCause());
		} finally {
			if (pdfReader != null) {
				pdfReader.close();
			}
		}
		return tempOut;
	}

	/**
	 * In-memory counterpart of timeStampFile; a PasswordException keeps its code when wrapped, and
	 * other exceptions are printed before wrapping.
	 */
	public File timeStampBytes(byte[] input,
			org.mozilla.jss.pkix.cert.Certificate signingCertificate, byte[] sigBlob)
			throws EngineException {
		DocumentReader bytesReader = null;
		File tempOut = null;
		try {
			bytesReader = new DocumentReader(input);
			tempOut = timeStampDocument(bytesReader, signingCertificate,
					sigBlob);
		} catch (EngineCodeException e) {
			throw e;
		} catch (PasswordException e) {
			throw new EngineException(e.getMessage(), e.getCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineException(e.getMessage(), e.getCause());
		} finally {
			if (bytesReader != null) {
				bytesReader.close();
			}
		}
		return tempOut;
	}

	private File timeStampDocument(DocumentReader reader,
			org.mozilla.jss.pkix.cert.Certificate signingCertificate, byte[] sigBlob)
			throws Exception {
		// The reader prepares the data to be stamped from the certificate, the local store and the
		// signature bytes; it is hashed with the time-stamping digest algorithm.
		byte[] docDigest = new PublicProvider()
				.hashMessage(reader.prepareTimeStampData(signingCertificate, this.verifyingProperties.getLocalStore(), sigBlob),
						this.verifyingProperties.getTimeStampingProperties()
						.getDigestAlgorithm());
		TimeStampClient client = new TimeStampClient(this.verifyingProperties
				.getTimeStampingProperties(), this.timeStampFactory);
		// The token is requested with that digest and the local store, DER-encoded, embedded, and
		// the reader's output file is returned as the stamped document.
		byte[] timestamp = org.mozilla.jss.asn1.ASN1Util.encode(client.requestTimeStampWithResult(
				docDigest, this.verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(), null, this.verifyingProperties.getLocalStore(), null));
		reader.embedTimeStamp(timestamp);
		return reader.getOutputFile();
	}

	/**
	 * Lookup table read by index for message keys, attribute type identifiers and other text;
	 * filled once, when the class is initialised.
	 */
	private static final String[] strings;

	// decodes the packed string table
	static {
		// Decodes two packed sources into 13 interned entries; each record is a chunk of chars
		// followed by a char giving the next chunk's length.
		String[] values = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk's length comes from a char literal; later lengths are read from the char
		// after each chunk.
		int chunkLength = '6';
		int offset = -1;
		int key = 62;
		boolean secondPart = false;
		while (true) {
			// Starting at -1 makes the first chunk begin at 0; afterwards the increment steps over
			// the length char.
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles with the position modulo 7; for example index 9 gives 9 % 7 = 2
				// and mask 6. Each char is XORed with key ^ mask.
				switch (index % 7) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 29;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 111;
					break;
				default:
					mask = 123;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			values[count++] = new String(chars).intern();
			offset += chunkLength;
			// While chars remain, the char at offset gives the next chunk's length.
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			// Stops after the second source is used up; the total number of chunks must not exceed
			// the 13 slots.
			if (secondPart) {
				break;
			}
			// Switches to the second source with key 80 and a first chunk length of 26.
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u001a';
			offset = -1;
			key = 80;
			secondPart = true;
		}
		strings = values;
	}

}
