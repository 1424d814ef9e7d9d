/*
 * Verifies one signer of a PKCS#7 signature held in a SignatureDocument entry and, when the
 * requested signature type asks for it, extends the document. The verifyWithCertificate method
 * compares the entry digest with the signed manifest, checks the signature over the signed
 * attributes or the content, and checks certificate hashes. It then picks a verification date from
 * embedded or separate time stamps and validates the signer certificate, and may hand the document
 * to verifyBytes or verifyFile, which reach extendSignature through verifyStream. The inherited
 * errorMessage, errorCode, verifyingResult and properties are shared state, and the
 * internal-revocation flag in properties is switched several times along the way. Messages and
 * OIDs are read from decodedStrings, and caught throwables are rethrown unwrapped through
 * sneakyThrow.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.document.SignatureDocument;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.TimeStampProcessor;

/**
 * Adds manifest, time-stamp and document-extension handling on top of SignatureVerifier, reusing
 * its inherited state and step reporting.
 */
public class SignatureVerifier2 extends SignatureVerifier {
	
	/**
	 * Takes the signer certificate out of the SignerInfo and hands over to verifyWithCertificate,
	 * which resets the error fields again itself.
	 */
	public boolean verify(
			SignerInfo signerInfo,
			String digestLocationInManifest,
			SignatureDocument signatureDocument)
					throws PasswordException,
					ProviderException,
					IOException,
					InvalidBERException,
					NoSuchFieldException,
					URISyntaxException,
					TransportException,
					CodedException,
					VerificationException,
					CryptoException,
					NoSuchAlgorithmException {

				// The error fields are reset so that a failure from an earlier call is not
				// reported for this one; on success they stay at these values.
				errorMessage = "";
				errorCode = -1;
				
				Certificate signingCert = ASN1Utils.getSignerCertificate(signerInfo);
				return verifyWithCertificate(signerInfo, signingCert, digestLocationInManifest, signatureDocument);
		
	}
	
	/**
	 * Returns false with errorMessage and errorCode set for a verification failure (1007 manifest
	 * digest mismatch, 1009 bad signature, 1039 certificate hash check, 1002 invalid signer
	 * certificate); every other problem leaves as the original exception.
	 */
	public boolean verifyWithCertificate(
			SignerInfo signerInfo,
			Certificate signingCert,
			String digestLocationInManifest,
			SignatureDocument signatureDocument)
					throws IOException,
					CryptoException,
					NoSuchFieldException,
					NoSuchAlgorithmException {
		try {
				errorMessage = "";
				errorCode = -1;
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// A null user makes every condition of the form "username == null || ..." below
				// true, so those branches run without their second check.
				String username = Pkcs7Signer.getCurrentUser();

				signerInfo.encode(baos);

				startStep(3);

				boolean hasEmbeddedRevocationInfo = false;

				// The entry bytes are mapped back to an entry name, and the certificates,
				// attribute certificates and CRLs stored for that name are collected.
				String manifestLocation = signatureDocument.getEntryName(signatureDocument.getEntry(digestLocationInManifest));

				List certsEncodablesList = signatureDocument.getCertificates(manifestLocation);
				List attrCertsEncodablesList = signatureDocument.getAttributeCertificates(manifestLocation);
				List crlsEncodablesList = signatureDocument.getCrls(manifestLocation);

				LocalStore localStore = this.properties.getLocalStore();

				// The manifest store is built when there is no user or when the manifest carries
				// certificates.
				if ((username == null) || (!certsEncodablesList.isEmpty())) {
					/* Local store built only from the certificates, attribute certificates and CRLs stored with the manifest */
					LocalStore manifestLocalStore =
							LocalStore.prepareLocalStore(certsEncodablesList,
									crlsEncodablesList,
									attrCertsEncodablesList,
									signatureProvider);

					// Only with a user is the manifest store merged into the configured store, and
					// embedded revocation data counts only when the signer's CA found in the
					// manifest store holds revocation information for the signing certificate.
					if (username != null) {
						this.properties.getLocalStore().add(manifestLocalStore);
						CACert caCert = manifestLocalStore.getCaCertLocal(signingCert);

						if ((caCert != null) && (caCert.getRevocationInformation(signingCert, null) != null)) {
							hasEmbeddedRevocationInfo = true;
						}
					}
				}

				// With a user, the certificate path is built only when full (not crypto-only)
				// verification is asked for; TSL certificates are loaded first, so path building
				// can use them.
				if ((username == null) || (this.verifyingResult != null)) {
					if (username != null) {
						if (!this.properties.isPerformOnlyCryptoVerification()) {
							if (SdkSettings.isUseTSL()) {
								LocalStore.buildFromTSL(this.properties.getLocalStore(),
										signingCert,
										this.properties.getVerifyingDate());
							}

							/* Setting Certificates path for verification */
							CertificateInfoWrapper[] buildPath = ASN1Utils.buildCertPath(signingCert,
									this.properties.getLocalStore(),
									this.wrapperFactory,
									this.properties.getVerifyingDate());

							this.verifyingResult.setCertPath(buildPath);
						}

						this.verifyingResult.setVerifyingLocalStore(this.properties.getLocalStore());
					}

					this.verifyingResult.setSigningCertificate(signingCert);
				}

				// When no signed-data buffer is set, the data location of the first reference
				// wrapper is recorded as the signed data.
				if ((username == null) || (this.properties.getSignedDataBuffer() == null)) {
					List refWrappers = this.properties.getReferenceWrappers();
					if ((username == null) || (refWrappers != null)) {
						if (refWrappers.size() > 0) {
							if ((username == null) || (this.verifyingResult != null)) {
								this.verifyingResult.setSignedData(
										((ReferenceWrapper) this.properties.getReferenceWrappers().get(0)).getDataLocation());
							}
						}
					}
				}

				/* Returns algorithm identifier used in signature */
				SupportedDigestAlgorithm digestAlg = SupportedDigestAlgorithm.fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());
				// The signature algorithm is derived from the encryption algorithm identifier
				// together with the digest algorithm read just above.
				SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(signerInfo.getDigestEncryptionAlgorithmIdentifier(), digestAlg);

				/* digest of given entry */
				byte[] contentDigest;
				try {
					contentDigest = signatureDocument.digestEntry(digestLocationInManifest, digestAlg);
				} catch (NoSuchAlgorithmException e) {
					// An unknown digest algorithm becomes a CryptoException with code 2999 naming
					// the entry.
					throw new CryptoException(decodedStrings[5] + digestLocationInManifest, 2999);
				}

				// Failing to store the entry details only adds a warning; verification continues.
				saveResult(digestLocationInManifest, signatureDocument);

				signatureDocument.fillVerifyingResult(digestLocationInManifest, this.verifyingResult);
				byte[] signedManifest = signatureDocument.getSignedManifest(digestLocationInManifest);

				// With a signed manifest, the freshly computed entry digest must equal those
				// bytes, otherwise code 1007; after that the content digest used for the attribute
				// check is the digest of the manifest itself.
				if (signedManifest != null) {
					boolean recentDigestInManifest = ByteUtils.areEqual(contentDigest, signedManifest);

					if (!recentDigestInManifest) {
						errorMessage = MessageManager.getMessage(decodedStrings[4]);
						errorCode = 1007;

						return false;
					}

					/* When a manifest is present, the signed content is the digest of the manifest */
					MessageDigest hashAlgorithm = MessageDigest.getInstance(digestAlg.toString());
					hashAlgorithm.update(signedManifest);
					contentDigest = hashAlgorithm.digest();
				}

				// Signed attributes, when present, are checked against the content digest first,
				// and the signature is then verified over their encoding instead of over the
				// content.
				SET attributes = signerInfo.getAuthenticatedAttributes();
				byte[] encodedAttributes = null;

				if (attributes != null) {
					VerificationError verifySignerAttributesStatus = SignatureVerifier3.verifySignerAttributes(attributes,
							this.verifyingResult,
							contentDigest,
							this.properties,
							this.wrapperFactory);

					if (verifySignerAttributesStatus != null) {
						errorMessage = verifySignerAttributesStatus.getMessage();
						errorCode = verifySignerAttributesStatus.getCode();

						return false;
					}

					encodedAttributes = ASN1Util.encode(attributes);
				}

				byte[] decodedSignature = signerInfo.getEncryptedDigest();
				boolean validSignature = false;

				LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(decodedStrings[9]),
						signatureAlgorithm.toString()));

				// Without signed attributes the signature covers the manifest bytes if present, or
				// else the entry content streamed in by updateSignature.
				if (encodedAttributes == null) {
					try {
						Signature signatureVerifier = signatureProvider.initVerifySignature(signingCert, signatureAlgorithm);

						if (signedManifest != null) {
							signatureVerifier.update(signedManifest);
						} else {
							signatureDocument.updateSignature(signatureVerifier, digestLocationInManifest);
						}

						validSignature = signatureVerifier.verify(decodedSignature);

					} catch (SignatureException e) {

						// retry with the default signature algorithm for the digest algorithm
						try {
							SupportedSignatureAlgorithm signatureAlgorithmExc =
									SupportedSignatureAlgorithm.forDigestAlgorithm(digestAlg);

							Signature signatureVerifier =
									signatureProvider.initVerifySignature(signingCert, signatureAlgorithmExc);

							if (signatureVerifier != null) {
								if (signedManifest != null) {
									signatureVerifier.update(signedManifest);
								} else {
									signatureDocument.updateSignature(signatureVerifier, digestLocationInManifest);
								}

								validSignature = signatureVerifier.verify(decodedSignature);
							}

						} catch (Exception e1) {
							// ignored, the signature stays invalid
						}
					} catch (Exception e1) {

						e1.printStackTrace();
					}
				} else {
					validSignature = signatureProvider.verifySignature(encodedAttributes,
							decodedSignature,
							signatureAlgorithm,
							signingCert);
				}

				// A failure without attributes is final (1009); with attributes a second byte form
				// is tried, encoded under the tag the SET reports, before giving up with a
				// different message and the same code.
				if (!validSignature) {
					if (attributes == null) {
						errorMessage = MessageManager.getMessage(decodedStrings[3]);
						errorCode = 1009;

						return false;
					}

					/* Retry with the attributes encoded under their own tag */
					baos = new ByteArrayOutputStream();

					attributes.BERencode(attributes.getTag(), baos);
					byte[] attributesRaw = baos.toByteArray();

					validSignature = signatureProvider.verifySignature(attributesRaw,
							decodedSignature,
							signatureAlgorithm,
							signingCert);

					if (!validSignature) {

						errorMessage = MessageManager.getMessage(decodedStrings[10]);
						errorCode = 1009;

						return false;
					}
				}

				String message = MessageFormat.format(MessageManager.getMessage(decodedStrings[6]),
						signatureAlgorithm.toString());
				LogDispatcher.log(message);
				finishStep(3);

				// The certificate hash check runs on the signed attributes against the signing
				// certificate; a false result gives code 1039.
				boolean validSigningTime = SignatureVerifier3.verifyCertificateHashes(attributes, signingCert);

				if (!validSigningTime) {

					errorMessage = MessageManager.getMessage(decodedStrings[2]);
					errorCode = 1039;

					return false;
				}

				Date verifyingDate = this.properties.getVerifyingDate();

				RevocationChecker certVerifier =
						new RevocationChecker(this.properties,
								this.signatureProvider,
								verifyingDate,
								this.verifyingResult);

				// A numeric time-stamp id selects one unsigned attribute by index, for example "2"
				// selects the third; a value that does not parse stays null, and all attributes
				// are then scanned.
				Integer timeStampIndex = null;
				if (this.properties.getTimeStampId() != null) {
					try {
						timeStampIndex = Integer.parseInt(this.properties.getTimeStampId());
					} catch (Exception e) {
						// an unparsable id is treated as no id
					}
				}

				Date verificationDate;

				// The selected time-stamp attribute is used only when no embedded revocation data
				// was found; otherwise separate time-stamp files and a full attribute scan set the
				// date.
				if ((timeStampIndex != null) && (!hasEmbeddedRevocationInfo)) {

					verificationDate = findTimestampDate(signerInfo,
							timeStampIndex,
							certVerifier,
							decodedSignature,
							this.properties.getLocalStore());
				} else {
					verificationDate = this.properties.getVerifyingDate();

					List<String> timeStampedFiles = signatureDocument.getTimeStampFiles(digestLocationInManifest);
					// Time stamps are keyed by generation date, so two stamps with the same date
					// keep only the one put last; files that do not decode as ContentInfo are
					// skipped.
					Map<Date, Tupple<String, byte[]>> timeStampedData = new HashMap<>();

					TimeStampProcessor timeStampProcessor = new TimeStampProcessor(this.properties.getTimeStampingProperties(), this.passwordContainer);
					for (String timeStamp : timeStampedFiles) {

						byte[] rawTS = signatureDocument.getEntry(timeStamp);

						ContentInfo timeStampData = null;
						try {
							timeStampData = (ContentInfo) ASN1Utils.decode(ContentInfo.getTemplate(), rawTS);
						} catch (Exception e) {
						}

						if (timeStampData != null) {
							Date timeStampGenerationDate =
									TimeStampProcessor.getTimeStampDate(timeStampData);
							timeStampedData.put(timeStampGenerationDate, new Tupple<>(timeStamp, rawTS));
						}
					}

					// Without any usable time stamp file the embedded-revocation flag is cleared,
					// so the configured verifying date can apply later.
					if (timeStampedData.isEmpty()) {
						hasEmbeddedRevocationInfo = false;
					} else {
						boolean firstTimeStamp = true;

						// Entries are visited in HashMap iteration order, which is not tied to the
						// dates; whichever stamp is visited first takes the first-stamp branch.
						for (Map.Entry<Date, Tupple<String, byte[]>> entry : timeStampedData.entrySet()) {
							Tupple<String, byte[]> tuple = entry.getValue();
							String timeStampName = tuple.getValue1();
							byte[] tsData = tuple.getValue2();

							ContentInfo timeStampData = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), tsData);
							SignedData tsSignedData = (SignedData) timeStampData.getInterpretedContent();

							OCTET_STRING tstInfo =
									(OCTET_STRING) tsSignedData.getContentInfo().getInterpretedContent();

							// The value read from the decoded token content selects how the
							// time-stamped entry is digested for comparison with the token.
							TbsCertList info = (TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), tstInfo.toByteArray());
							byte[] tsDigestValue = info.getSignatureAlgorithm().getValue();

							byte[] calculatedDigest = signatureDocument.digestTimeStampedEntry(timeStampName, tsDigestValue);

							LocalStore tsLocalStore = this.properties.getLocalStore();

							// The first stamp is checked without internal revocation values; its
							// date becomes the verification date and the time source is recorded
							// as 0.
							if (firstTimeStamp) {
								/* The first time stamp is verified without the revocation values stored in the file */
								this.properties.setVerifyWithInternalRevocationValues(false);
								firstTimeStamp = false;

								verificationDate =
										timeStampProcessor.verifyTimeStampDateStrict(tsData,
												calculatedDigest, certVerifier, tsLocalStore);
								certVerifier.setVerificationDate(verificationDate);

								if (this.verifyingResult != null) {
									this.verifyingResult.setTimeSource(0);
									this.verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(tsData,
											this.properties.getLocalStore(), this.wrapperFactory));
								}
							} else {
								// Each later stamp merges the certificates, attribute certificates
								// and CRLs stored for it into the local store and turns internal
								// revocation values on when certificates exist.
								String collectionNameInFile =
										signatureDocument.getEntryName(tsData);

								List certificatesList =
										signatureDocument.getCertificates(collectionNameInFile);

								List revocationInformationList =
										signatureDocument.getAttributeCertificates(collectionNameInFile);

								List crlList =
										signatureDocument.getCrls(collectionNameInFile);

								if (certificatesList.size() > 0) {

									LocalStore timeStampLocalStore = LocalStore.prepareLocalStore(certificatesList,
											crlList,
											revocationInformationList,
											signatureProvider);

									this.properties.getLocalStore().add(timeStampLocalStore);

									hasEmbeddedRevocationInfo = true;
									this.properties.setVerifyWithInternalRevocationValues(true);
								} else {
									this.properties.setVerifyWithInternalRevocationValues(false);
								}

								// Every later stamp replaces verificationDate, so the date of the
								// last one visited is kept.
								verificationDate =
										timeStampProcessor.verifyTimeStampDateStrict(tsData,
												calculatedDigest, certVerifier, tsLocalStore);

								certVerifier.setVerificationDate(verificationDate);
							}
						}
					}

					if (hasEmbeddedRevocationInfo) {
						this.properties.setVerifyWithInternalRevocationValues(true);
					}

					// A scan of all unsigned attributes of type decodedStrings[1] follows; a date
					// found there overrides the file-based date.
					Date timeToCompareWith =
							findTimestampDate(signerInfo, null, certVerifier, decodedSignature, localStore);

					/* If a timestamp was found, it is used as the time for checking revocation information */
					if (timeToCompareWith != null) {
						verificationDate = timeToCompareWith;

						certVerifier.setVerificationDate(verificationDate);
					}
				}

				startStep(4);

				// Without embedded revocation data, a configured verifying date wins over any
				// time-stamp date: with stamp date T and configured date V, V is used.
				if ((!hasEmbeddedRevocationInfo) && (this.properties.getVerifyingDate() != null)) {
					verificationDate = this.properties.getVerifyingDate();

					certVerifier.setVerificationDate(verificationDate);
				}

				if (this.verifyingResult != null) {
					this.verifyingResult.setTime(verificationDate);
				}

				/* Checking certPath of signer's cert */
				boolean validSigningCertificate = certVerifier.isCertificateValid(signingCert);

				// The subject name is only used in the message; if it cannot be decoded the
				// message shows an empty subject.
				if (!validSigningCertificate) {

					String description = "";
					try {
						description = signingCert.getInfo().getSubject().getRFC2253();
					} catch (InvalidBERException e) {
						// the subject is left empty in the message
					}

					errorMessage = MessageFormat.format(MessageManager.getMessage(decodedStrings[0]),
							description, verificationDate);
					errorCode = 1002;
					return false;
				}

				// The flag is set to match the embedded-revocation state right before the full
				// certificate check that reads it.
				if (hasEmbeddedRevocationInfo) {
					this.properties.setVerifyWithInternalRevocationValues(true);
				} else {
					this.properties.setVerifyWithInternalRevocationValues(false);
				}

				certVerifier.verifyCertificate(signingCert, true, 1, localStore);

				/* Decides whether the document is extended with a new signature level */
				boolean extendDocument;
				// With embedded revocation data only PAdES_LTV_REFRESH extends the document;
				// without it, extension happens when the new type reports isParentThan(PAdES_T).
				if (hasEmbeddedRevocationInfo
						&& (this.properties.getNewSignatureType() == SignatureType.PAdES_LTV_REFRESH)) {
					extendDocument = true;
				} else {
					extendDocument = this.properties.getNewSignatureType().isParentThan(SignatureType.PAdES_T)
							&& !hasEmbeddedRevocationInfo;
				}

				if (extendDocument) {
					Date actualDate = new Date();

					// The extension is made at the current time unless embedded revocation data or
					// an explicit time-stamp index fixed verificationDate, which is then used
					// instead.
					if ((hasEmbeddedRevocationInfo) || (timeStampIndex != null)) {
						actualDate = verificationDate;
					}

					File verifiedDocument;

					// In-memory documents are extended from their content bytes, file-backed ones
					// by reopening the file; the entry bytes let verifyStream find the entry name
					// again.
					if (signatureDocument.getFilePath() == null) {
						verifiedDocument = this.verifyBytes(signatureDocument.getContent(),
								signingCert,
								signatureDocument.getEntry(digestLocationInManifest),
								actualDate);
					} else {
						verifiedDocument = this.verifyFile(new File(signatureDocument.getFilePath()),
								signingCert,
								signatureDocument.getEntry(digestLocationInManifest),
								actualDate);
					}
					signatureDocument.setOutput(verifiedDocument);
				}

				finishStep(4);

				// Signed attributes are copied into the result only when the signer carried them.
				if (this.verifyingResult != null && attributes != null) {

					this.verifyingResult.setAttributes(ASN1Utils.getSignedAttributes(attributes, signerInfo));
				}

				return true;
		} catch (Throwable thrown) {
			// Any throwable leaves with its original type; sneakyThrow never returns, and the
			// throw keyword only satisfies the compiler.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Stores the entry details in the result, turning any failure into a warning so verification
	 * can continue.
	 */
	private void saveResult(String digestLocationInManifest,
			SignatureDocument signDoc) {
		try {
			signDoc.addEntryDetails(digestLocationInManifest, this.verifyingResult);
		} catch (Exception e) {
			this.verifyingResult.addWarning(decodedStrings[8]);
		}
	}
	
	/**
	 * Returns null when the signer has no unsigned attributes. With an id, an index at or past the
	 * attribute count throws CodedException 1010 (id 3 with 2 attributes), and an attribute whose
	 * type is not decodedStrings[7] yields null. Without an id, every attribute of type
	 * decodedStrings[1] is verified in order, each one sets the checker's date, and the last date
	 * is returned.
	 */
	private Date findTimestampDate(
			SignerInfo signerInfo,
			Integer timeStampId,
			RevocationChecker certVerifier,
			byte[] signatureValue,
			LocalStore localStore)
					throws NoSuchFieldException,
					CryptoException,
					IOException {
		try {
			Date tsDate = null;
			SET attr1 = signerInfo.getUnauthenticatedAttributes();

			if (attr1 == null) {
				return tsDate;
			}

			if (timeStampId != null) {
				if (timeStampId.intValue() >= attr1.size()) {
					throw new CodedException(MessageManager.getMessage(decodedStrings[12]),
							1010);
				}

				Attribute at = (Attribute) attr1.elementAt(timeStampId.intValue());

				if (new OBJECT_IDENTIFIER(decodedStrings[7]).equals(at.getType())) {
					tsDate = this.verifyTimestampToken(at, certVerifier, signatureValue, localStore);

					certVerifier.setVerificationDate(tsDate);
				}

			} else {
				for (int i = 0; i < attr1.size(); i++) {

					// Get the next generic attribute
					Attribute at = (Attribute) attr1.elementAt(i);

					OBJECT_IDENTIFIER ts = new OBJECT_IDENTIFIER(decodedStrings[1]);

					if (ts.equals(at.getType())) {
						tsDate = this.verifyTimestampToken(at, certVerifier, signatureValue, localStore);

						certVerifier.setVerificationDate(tsDate);
					}
				}
			}

			return tsDate;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Verifies the time stamp token held in the given attribute and returns its date.
	 *
	 * @param at
	 * @param certVerifier
	 * @param signedData
	 * @param localStore
	 * @return
	 * @throws NoSuchFieldException
	 * @throws CryptoException
	 * @throws IOException
	 */
	private Date verifyTimestampToken(
			Attribute at,
			RevocationChecker certVerifier,
			byte[] signedData,
			LocalStore localStore)
					throws NoSuchFieldException,
					CryptoException,
					IOException {
		try {
			startStep(7);

			Date tsGenDate = null;

			// An attribute of another type leaves tsGenDate null and ends in CodedException 1011,
			// also when findTimestampDate chose it by a different OID.
			if (new OBJECT_IDENTIFIER(decodedStrings[7]).equals(at.getType())) {
				// Only the first value of the attribute is used as the token.
				ASN1Value timeStampToken = at.getValues().elementAt(0);

				TimeStampProcessor timeStampProcessor =
						new TimeStampProcessor(this.properties.getTimeStampingProperties(), this.passwordContainer);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				timeStampToken.encode(baos);

				ContentInfo timeStampData = null;
				try {
					timeStampData = (ContentInfo) ASN1Utils.decode(ContentInfo.getTemplate(), baos.toByteArray());
				} catch (Exception e) {
				}

				// A token that decodes as ContentInfo is checked as a whole; otherwise it is
				// re-read as an octet string and its bytes are checked.
				if (timeStampData != null) {
					tsGenDate = timeStampProcessor.verifyContentDate(timeStampData, signedData, certVerifier, localStore);

					if (this.verifyingResult != null) {
						this.verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(timeStampData, this.properties.getLocalStore(), this.wrapperFactory));
					}
				} else {
					/* The token is not a ContentInfo, so it is read as an octet string */
					timeStampToken = ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(timeStampToken));
					byte[] tsBytes = ((OCTET_STRING) timeStampToken).toByteArray();
					tsGenDate =
							timeStampProcessor.verifyTimeStampDate(tsBytes,
									signedData,
									certVerifier,
									localStore);

					if (this.verifyingResult != null) {
						this.verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(tsBytes, this.properties.getLocalStore(), this.wrapperFactory));
					}
				}
			}

			// Each successful path yields a date; null here means nothing was verified, reported
			// as code 1011.
			if (tsGenDate == null) {
				throw new CodedException(MessageManager.getMessage(decodedStrings[11]),
						1011);
			}

			finishStep(7);

			return tsGenDate;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Opens the file and closes the document when done; CodedException passes through, and any
	 * other exception becomes a CryptoException built from its message and its own cause.
	 */
	public File verifyFile(
			File filePath,
			Certificate signingCert,
			byte[] byteRange,
			Date verificationTime)
					throws CryptoException {
		try {
			try (SignatureDocument signatureDocument =
					new SignatureDocument(Files.newInputStream(filePath.toPath()), filePath.getName())) {
				return verifyStream(signatureDocument, signingCert, byteRange, verificationTime);
			} catch (CodedException e) {
				throw e;
			} catch (Exception e) {
				throw new CryptoException(e.getMessage(), e.getCause());
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * PasswordException keeps its code in the CryptoException; other exceptions are printed and
	 * wrapped with their message and cause.
	 */
	public File verifyBytes(
			byte[] fileBytes, Certificate signingCert, byte[] byteRange, Date verificationTime
			)
					throws CryptoException {
		try {
			try (SignatureDocument signatureDocument = new SignatureDocument(fileBytes)) {
				return verifyStream(signatureDocument, signingCert, byteRange, verificationTime);
			} catch (CodedException e) {
				throw e;
			} catch (PasswordException e) {
				throw new CryptoException(e.getMessage(), e.getCode());
			} catch (Exception e) {
				e.printStackTrace();
				throw new CryptoException(e.getMessage(), e.getCause());
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Extends the signature of the entry whose bytes match byteRange at the given time and returns
	 * the output file; a fresh wrapper factory is used here rather than the inherited one.
	 */
	private File verifyStream(
			SignatureDocument document,
			Certificate signingCert,
			byte[] byteRange,
			Date verificationTime)
					throws Exception {

		document
		.extendSignature(
				signingCert,
				this.properties.getLocalStore(),
				this.passwordContainer,
				this.properties.getTimeStampingProperties(),
				document.getEntryName(byteRange),
				verificationTime,
				new CertificateInfoWrapperFactory()
				);

		return document.getOutputFile();
	}

	/* Rethrows any throwable without wrapping it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so no ClassCastException occurs and checked
		// throwables pass out undeclared.
		throw (T) thrown;
	}
	
	/**
	 * Thirteen entries, filled once by the static block and read by index for messages, OIDs and
	 * warnings.
	 */
	private static final String[] decodedStrings;

	/* Decodes the string table: each chunk is XORed with a block key and a 7-entry mask table */
	static {
		String[] strings = new String[13];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		// The first chunk length comes from the numeric code of this char literal.
		int chunkLength = '6';
		int position = -1;
		int key = 29;
		boolean secondBlock = false;

		while (true) {
			position++;
			// position is advanced first, so the slice starts after the length character that came
			// before it.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by index within the chunk, so position 7
				// uses the same mask as position 0.
				switch (index % 7) {
				case 0:
					mask = 26;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 65;
					break;
				case 3:
					mask = 56;
					break;
				case 4:
					mask = 24;
					break;
				case 5:
					mask = 96;
					break;
				default:
					mask = 123;
					break;
				}
				// Each character is XORed with the block key combined with the mask, which lets
				// the same code serve both blocks.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			// Decoded strings are interned and stored in order; count must never exceed 13.
			strings[count++] = new String(chars).intern();

			position += chunkLength;
			// The character right after a chunk holds the length of the next chunk; reaching the
			// end of data closes the block.
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}

			// The loop ends only after the second block has been read.
			if (secondBlock) {
				break;
			}

			// The second block starts with its own data, first chunk length and key, and reuses
			// the same mask table.
			data = "";
			dataLength = ""
					.length();
			chunkLength = '$';
			position = -1;
			key = 45;
			secondBlock = true;
		}
		decodedStrings = strings;
	}

}
