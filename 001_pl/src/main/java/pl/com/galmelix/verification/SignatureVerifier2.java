/*
 * Verifies one CMS signer of a signed PDF field. It checks the digest over the field's signed byte
 * ranges, then the signed attributes and the signature value, then timestamps, then the signer
 * certificate. A failure is reported through the inherited message and code fields, and details go
 * into verifyingResult when one is set. verify looks up the signer certificate and hands off to
 * verifyWithCertificate. That method checks timestamps in one of two ways: it walks document
 * timestamp fields with TimeStampingClient, or it calls addTimeStamp and verifyTimeStampAttribute
 * for the signer's unsigned attributes. Each verified time becomes the verification date of a
 * shared RevocationChecker, and the certificate is checked at the last such date.
 */
package pl.com.galmelix.verification;

import com.lowagie.text.pdf.PdfDictionary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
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

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.SignatureDocument;
import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.certificate2.TimeStampingClient;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignedDataHolder;
import pl.com.galmelix.crypto.common.utils.TempDocument;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.settings.Config;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.SignatureEntry;

/**
 * Depends on inherited state. message and code report the failure, and verifyingProperties,
 * verifyingResult, provider, certificateInfoFactory and passwordContainer are only read here;
 * verifyingProperties also has its revocation-values flag switched during timestamp checks.
 */
public class SignatureVerifier2 extends SignatureVerifier {

	
	/**
	 * Resets message to empty and code to -1, takes the signer certificate from the SignerInfo
	 * through ASN1Utils.getSignerCertificate, and delegates the whole check to
	 * verifyWithCertificate.
	 */
	public boolean verify(SignerInfo signerInfo, String signatureFieldName, TempDocument sourceDocument)
			throws PasswordException, ProviderException, IOException,
			InvalidBERException, NoSuchFieldException, URISyntaxException,
			TransportException, CodedEngineException, VerificationException,
			EngineException, NoSuchAlgorithmException {
		message = "";
		code = -1;
		return verifyWithCertificate(signerInfo,
				ASN1Utils.getSignerCertificate(signerInfo), signatureFieldName,
				sourceDocument);
	}
	
	/**
	 * Returns true only when every stage passes. Each false return leaves a message from the
	 * string table and a code: 1007 for a digest mismatch, 1009 for a rejected signature value,
	 * 1039 when containsMatchingDigest fails, and 1002 when the certificate is rejected.
	 */
	public boolean verifyWithCertificate(SignerInfo signerInfo,
			org.mozilla.jss.pkix.cert.Certificate cert, String signatureFieldName,
			TempDocument sourceDocument) throws IOException, EngineException,
			NoSuchFieldException, NoSuchAlgorithmException {

		message = "";
		code = -1;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		
		signerInfo.encode(bos);

		// Progress stage 3 covers the cryptographic checks; notifyEnd(3) is reached only when the
		// signature value verifies.
		notifyStart(3);

		boolean added = false;
		// Embedded validation data (certificates, CRLs, OCSP responses) is found through a key
		// derived from this field's signature contents. If any certificates are present, a store
		// is built from them and added becomes true, which later turns on revocation checking with
		// embedded values.
		String fieldName = sourceDocument.getValidationDataKey(sourceDocument
				.getSignatureContents(signatureFieldName));
		List certs = sourceDocument.getCertificates(fieldName);
		List crls = sourceDocument.getCrls(fieldName);
		List ocsps = sourceDocument.getOcsps(fieldName);
		LocalStore localStore = verifyingProperties.getLocalStore();
		if (certs.size() > 0) {
			localStore = LocalStore.prepareLocalStore(certs, ocsps, crls,
					provider, null);
			added = true;
		}
		// Path building uses the configured store, not the one built from embedded data. It is
		// skipped in crypto-only mode, and when TSL is enabled the configured store is first
		// extended from the trust list for the verifying date.
		if (verifyingResult != null) {
			if (!verifyingProperties.isPerformOnlyCryptoVerification()) {
				if (Config.isTslEnabled()) {
					LocalStore.buildFromTSL(verifyingProperties.getLocalStore(),
							cert, verifyingProperties.getVerifyingDate());
				}
				CertificateInfoWrapper[] wrappers = ASN1Utils.buildCertPath(
						cert, verifyingProperties.getLocalStore(),
						certificateInfoFactory,
						verifyingProperties.getVerifyingDate());
				verifyingResult.setCertPath(wrappers);
			}
			verifyingResult.setVerifyingLocalStore(verifyingProperties
					.getLocalStore());
			verifyingResult.setSigningCertificate(cert);
		}
		// When no signed-data buffer is configured, the URI of the first reference wrapper is
		// reported as the signed data.
		if (verifyingProperties.getSignedDataBuffer() == null) {
			if (verifyingProperties.getReferenceWrappers() != null
					&& verifyingProperties.getReferenceWrappers().size() > 0) {
				if (verifyingResult != null)
					verifyingResult.setSignedData(((ReferenceWrapper) verifyingProperties
							.getReferenceWrappers().get(0)).getUri());
			}
		}

		SupportedDigestAlgorithm digestAlgorithmName = SupportedDigestAlgorithm
				.fromOid(signerInfo.getDigestAlgorithm().toOID());
		SupportedSignatureAlgorithm signatureAlgorithmName = SupportedSignatureAlgorithm
				.fromIdentifier(signerInfo.getDigestEncryptionAlgorithmIdentifier());
		PdfDictionary sdict = sourceDocument.getSignatureDictionary(signatureFieldName);
		// Without a signature dictionary there are no byte ranges to hash, so this throws
		// EngineException with code 1999.
		if (sdict == null) {
			throw new EngineException(decodedStrings[5]
					+ signatureFieldName, 1999);
		}

		// digest of the signed byte ranges
		byte[] digest = null;
		MessageDigest md;
		// Hashes exactly the byte ranges that the signature dictionary declares as signed, using
		// the signer's digest algorithm; an unavailable algorithm is rethrown as EngineException
		// 1999.
		try {
			md = MessageDigest.getInstance(digestAlgorithmName.toString());
			sourceDocument.digestSignedRange(md, sdict);
			digest = md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new EngineException(decodedStrings[6]
					+ signatureFieldName, 1999);
		}
		

		// If the dictionary stores a signed digest, it must equal the computed one or the method
		// fails with 1007. The digest is then replaced by the hash of that stored digest. Example:
		// ranges hash to D with SHA-256, the stored value is D, so digest becomes SHA-256(D).
		byte[] originalDigest = sourceDocument.getSignedDigest(sdict);
		if (originalDigest != null) {
			if (!ByteUtils.areEqual(digest, originalDigest)) {
				message = MessageManager.getMessage(decodedStrings[1]);
				code = 1007;
				return false;
			}
			md = MessageDigest.getInstance(digestAlgorithmName.toString());
			md.update(originalDigest);
			digest = md.digest();
		}

		byte[] signedAttr = null;
		// With signed attributes, SignatureVerifier3 checks them against the digest, and a
		// non-null result supplies the failure message and code. The encoded SET is then the data
		// the signature value must cover.
		SET signedAttributes = signerInfo.getAuthenticatedAttributes();
		if (signedAttributes != null) {
			VerificationResult result = SignatureVerifier3
					.verifySignedAttributes(signedAttributes, verifyingResult,
							digest, verifyingProperties, certificateInfoFactory);
			if (result != null) {
				message = result.getMessage();
				code = result.getCode();
				return false;
			}
			signedAttr = org.mozilla.jss.asn1.ASN1Util
					.encode(signedAttributes);
		}

		boolean ok = false;
		// Holds the signature value from the SignerInfo; timestamp tokens later in this method are
		// also verified against these bytes.
		byte[] none = signerInfo.getEncryptedDigest();
		
		
		Log.log(MessageFormat.format(MessageManager
				.getMessage(decodedStrings[11]),
				signatureAlgorithmName.toString()));
		// Without signed attributes, the signature covers the stored digest when one exists;
		// otherwise the signed ranges are streamed straight into the Signature. Any exception is
		// printed and leaves ok false.
		if (signedAttr == null) {
			try {
				Signature signature = provider.initVerifySignature(cert,
						signatureAlgorithmName);
				if (originalDigest != null) {
					signature.update(originalDigest);
				} else {
					sourceDocument.updateSignedRange(signature, sdict);
				}

				ok = signature.verify(none);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else{
			ok = provider.verifySignature(
					signedAttr, none,
					signatureAlgorithmName, cert, digestAlgorithmName);
		}
		if (!ok) {
			// With no signed attributes there is no other encoding to try, so the first failure is
			// final with code 1009.
			if (signedAttributes == null) {
				message = MessageManager.getMessage(decodedStrings[8]);
				code = 1009;
				return false;
			}
			// retry with the signed attributes encoded under their own tag
			bos = new ByteArrayOutputStream();
			// The second attempt uses the SET encoded under its own tag. A failure here is also
			// code 1009, but the message comes from a different string.
			signedAttributes.BERencode(signedAttributes.getTag(), bos);
			byte[] signedAttr1 = bos.toByteArray();
			ok = provider.verifySignature(signedAttr1,
					none, signatureAlgorithmName, cert,
					digestAlgorithmName);
			if (!ok) {
				message = MessageManager.getMessage(decodedStrings[2]);
				code = 1009;
				return false;
			}
		}
		Log.log(MessageFormat
				.format(MessageManager.getMessage(decodedStrings[10]),
						signatureAlgorithmName.toString()));
		notifyEnd(3);
		// Runs only after the signature value passes; a rejection from
		// SignatureVerifier3.containsMatchingDigest for this certificate gives code 1039.
		if (!SignatureVerifier3.containsMatchingDigest(
						signedAttributes, cert)) {
			message = MessageManager.getMessage(decodedStrings[9]);
			code = 1039;
			return false;
		}
		Date date = verifyingProperties.getVerifyingDate();
		// The checker starts at the verifying date. Each verified timestamp below replaces its
		// verification date, and the final certificate check uses the last one.
		RevocationChecker context = new RevocationChecker(
				verifyingProperties, provider, date, verifyingResult);

		// A configured timestamp id picks one unsigned attribute by index. Integer.parseInt throws
		// NumberFormatException for a non-numeric id.
		if (verifyingProperties.getTimeStampId() != null) {
			Integer tsId = Integer.parseInt(verifyingProperties
					.getTimeStampId());
			addTimeStamp(signerInfo, tsId, context, none,
					verifyingProperties.getLocalStore());
		} else {
			date = verifyingProperties.getVerifyingDate();
			// verify document timestamps
			List<SignedDataHolder> signedDataHolders = sourceDocument.getSignedDataHolders();
			List<String> fields = new ArrayList<String>();

			for (int i = 0; i < signedDataHolders.size(); i++) {
				fields.add(signedDataHolders.get(i).getFieldName());
			}

			// Document timestamps are considered only when the field right after this signature,
			// in signed-data-holder order, is a document timestamp. Example: for fields [Sig1,
			// DocTS1] with this field Sig1, pos is 0 and index 1 is tested. If the name is absent,
			// pos is -1 and index 0 is tested.
			int pos = fields.lastIndexOf(signatureFieldName);
			boolean end1 = false;
			if (fields.size() > pos + 1) {
				String nextName = fields.get(pos + 1);
				end1 = sourceDocument.isDocumentTimeStamp(nextName);
			}
			if (end1) {
				// the signature is followed by document timestamp fields
				Map<Date, SignatureEntry> tsMap = new HashMap<Date, SignatureEntry>();
				List<String> tsNames = sourceDocument
						.getDocumentTimeStampNames();
				TimeStampingClient tsc = new TimeStampingClient(
						verifyingProperties.getTimeStampingProperties(),
						passwordContainer);
				// Contents that do not decode as a ContentInfo are skipped. Tokens are keyed by
				// their time, so two tokens with the same time keep only the last. HashMap
				// iteration does not follow date order.
				for (String name : tsNames) {
					byte[] b = sourceDocument.getSignatureContents(name);
					org.mozilla.jss.pkcs7.ContentInfo ts = null;
					try {
						ts = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils.decode(
								org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), b);
					} catch (Exception e1) {
					}
					if (ts == null) {
						continue;
					}
					Date tsDate = TimeStampingClient.getTimeStampDate(ts);
					tsMap.put(tsDate, new SignatureEntry(name, b));
				}
				boolean ok2 = false;
				// The first entry iterated is verified against the configured store with
				// revocation values off, and it supplies the time source. Later entries use their
				// own embedded validation data when some exists.
				for (Map.Entry<Date, SignatureEntry> entry : tsMap.entrySet()) {
					SignatureEntry signatureEntry = entry
							.getValue();
					String name = (String) signatureEntry.getFirst();
					byte[] b = (byte[]) signatureEntry.getSecond();
					org.mozilla.jss.pkcs7.ContentInfo ts = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util
							.decode(org.mozilla.jss.pkcs7.ContentInfo
									.getTemplate(), b);
					OCTET_STRING tsdoc = (OCTET_STRING) ((SignedData) ts
							.getInterpretedContent()).getContentInfo().getInterpretedContent();
					SignatureDocument doc = (SignatureDocument) org.mozilla.jss.asn1.ASN1Util
							.decode(SignatureDocument.getTemplate(),
									tsdoc.toByteArray());
					// Each token's hash algorithm is read from its message imprint. The digest
					// over that timestamp field's own signed ranges is what the token must match.
					org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algo = doc.getMessageImprint()
							.getHashAlgorithm();
					SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm
							.fromOid(algo.getOID());
					PdfDictionary tsDict = sourceDocument.getSignatureDictionary(name);
					md = MessageDigest.getInstance(algorithm.toString());
					sourceDocument.digestSignedRange(md, tsDict);
					byte[] localDigest = md.digest();
					if (!ok2){
						// the first timestamp is checked against the configured store
						verifyingProperties
								.setVerifyWithRevocationValues(false);
						ok2 = true;
						// The time returned by the strict check becomes the checker's verification
						// date. The result records time source 0 and a wrapper built from these
						// token bytes.
						date = tsc.verifyTimeStampBytesStrict(
								b,
								localDigest,
								context,
								verifyingProperties
										.getLocalStore());
						context.setVerificationDate(date);
						if (verifyingResult != null) {
							verifyingResult
									.setTimeSource(0);
							verifyingResult
									.setTimeStampingWrapper(ASN1Utils
											.createTimeStampingWrapper(
													b,
													verifyingProperties
															.getLocalStore(),
													certificateInfoFactory));
						}
						continue;
					}

					String tsName = sourceDocument
							.getValidationDataKey(b);
					List ltvCerts = sourceDocument
							.getCertificates(tsName);
					List ltvCrls = sourceDocument
							.getCrls(tsName);
					List ltvOcsps = sourceDocument
							.getOcsps(tsName);
					LocalStore localstore;
					// If this timestamp field has embedded certificates, they form its store and
					// revocation values are used; otherwise the store built earlier for the
					// signature field, or the configured one, is used without them.
					if (ltvCerts.size() > 0) {
						added = true;
						localstore = LocalStore.prepareLocalStore(
								ltvCerts, ltvOcsps, ltvCrls, provider,
								null);
						verifyingProperties
								.setVerifyWithRevocationValues(true);
					} else {
						verifyingProperties
								.setVerifyWithRevocationValues(false);
						localstore = localStore;
					}
					date = tsc.verifyTimeStampBytesStrict(b,
							localDigest, context, localstore);
					context.setVerificationDate(date);
				}

				// If any embedded data was found, revocation values are turned back on before
				// every unsigned timestamp attribute of the signer is checked against the
				// signature field's store.
				if (added){
					verifyingProperties.setVerifyWithRevocationValues(true);
				}
				addTimeStamp(signerInfo, null,
						context, none,
						localStore);
				
			} 
		}

		// Progress stage 4 covers the certificate checks and the optional new timestamp.
		notifyStart(4);

		if (verifyingResult != null) {
			verifyingResult.setTime(date);
		}
		// The certificate is checked at the final date. On failure the subject, in RFC 1485 form,
		// goes into the message, or an empty string if the subject cannot be decoded, with code
		// 1002.
		if (!context.verifyCertificate(cert)) {
			String info = "";
			try {
				info = cert.getInfo().getSubject().getRFC1485();
			} catch (InvalidBERException e) {
			}
			message = MessageFormat.format(MessageManager
					.getMessage(decodedStrings[3]), info);
			code = 1002;
			return false;
		}
		// A second certificate check runs against localStore; embedded revocation values are used
		// only when some were found.
		if (added)
			verifyingProperties.setVerifyWithRevocationValues(true);
		else
			verifyingProperties.setVerifyWithRevocationValues(false);
		context.verifyCertificate(cert, true, 1,
				localStore);
		// Because && binds tighter than ||, this reads as (added and the type is
		// PAdES_LTV_REFRESH) or the type is a parent of PAdES. A new timestamp is then added for
		// this field's signature contents, and sourceDocument is closed and repointed to the new
		// file.
		if (added
				&& verifyingProperties.getNewSignatureType() == SignatureType.PAdES_LTV_REFRESH
				|| verifyingProperties.getNewSignatureType().isParentThan(SignatureType.PAdES)) {
			File tmp;
			if (sourceDocument.getFilePath() == null) {
				tmp = addTimeStampToBytes(sourceDocument.getContent(),
						cert, sourceDocument.getSignatureContents(signatureFieldName));
			} else {
				tmp = addTimeStampToFile(
						new File(sourceDocument.getFilePath()), cert,
						sourceDocument.getSignatureContents(signatureFieldName));
			}
			sourceDocument.close();
			sourceDocument.setSource(tmp);
		}
		notifyEnd(4);
		// Parsed signed attributes are reported only when the signer had any.
		if (verifyingResult != null && signedAttributes != null) {
			verifyingResult.setAttributes(ASN1Utils.getAttributes(signedAttributes, signerInfo));
		}
		return true;
		
	}
	
	/**
	 * With tsId null, every unsigned attribute is verified in order and each returned date
	 * replaces the checker's date. With an id, only that index is checked, and an index at or
	 * beyond the attribute count throws code 1010. A signer with no unsigned attributes is left
	 * unchecked.
	 */
	private void addTimeStamp(SignerInfo signerInfo, Integer tsId, RevocationChecker context, byte[] signature, pl.com.galmelix.localstore.LocalStore localStore) throws NoSuchFieldException, EngineException, IOException {
		 SET unsignedAttributes = signerInfo
				.getUnauthenticatedAttributes();
		 if(unsignedAttributes != null){
			 if (tsId == null){
				 for (int it = 0; it < unsignedAttributes.size(); it++){
					 org.mozilla.jss.pkcs7.Attribute unsignedAttribute = (org.mozilla.jss.pkcs7.Attribute)unsignedAttributes.elementAt(it);
					 Date ddd = verifyTimeStampAttribute(unsignedAttribute, context, signature, localStore);
					 context.setVerificationDate(ddd);
				 }
				 return;
			 }
			 if (tsId.intValue() >= unsignedAttributes.size()){
				 throw new CodedEngineException(MessageManager
							.getMessage(decodedStrings[7]),
							1010);
			 }
			 org.mozilla.jss.pkcs7.Attribute unsignedAttribute = (org.mozilla.jss.pkcs7.Attribute)unsignedAttributes.elementAt(tsId.intValue());
			 Date ddd = verifyTimeStampAttribute(unsignedAttribute, context, signature, localStore);
			 context.setVerificationDate(ddd);
		 }
		
	}
	
	/**
	 * Handles only attributes whose type equals the OID in decodedStrings[0]. Any other attribute
	 * leaves date null and throws code 1011, so in addTimeStamp's loop every unsigned attribute
	 * must be such a timestamp.
	 */
	private Date verifyTimeStampAttribute(
			org.mozilla.jss.pkcs7.Attribute stampAttribute,
			RevocationChecker context, byte[] signature, pl.com.galmelix.localstore.LocalStore localstore) throws NoSuchFieldException,
			EngineException, IOException {
		notifyStart(7);
		Date date = null;
		OBJECT_IDENTIFIER A1618 = new OBJECT_IDENTIFIER(decodedStrings[0]);
		if (A1618.equals(stampAttribute.getType())) {
			org.mozilla.jss.asn1.ASN1Value ts = stampAttribute.getValues()
					.elementAt(0);
			TimeStampingClient tsc = new TimeStampingClient(
					verifyingProperties.getTimeStampingProperties(),
					passwordContainer);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The first value is re-encoded and tried as a ContentInfo token. If that decode
			// fails, the value is read as an OCTET STRING that holds the token bytes.
			ts.encode(bos);
			
			org.mozilla.jss.pkcs7.ContentInfo token = null;
			try{
				token = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), bos.toByteArray());
			}catch(Exception e){}
			if (token != null) {
				date = tsc.verifyTimeStamp(token, signature, context, localstore);
				if (verifyingResult != null)
					verifyingResult.setTimeStampingWrapper(ASN1Utils
						.createTimeStampingWrapperFromToken(token, verifyingProperties.getLocalStore(),
								certificateInfoFactory));
			} else {
				// the attribute value is a plain octet string
				OCTET_STRING timeStampToken = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util
						.decode(OCTET_STRING.getTemplate(),
								org.mozilla.jss.asn1.ASN1Util
										.encode(ts));
				byte[] b = timeStampToken.toByteArray();
				date = tsc.verifyTimeStampBytes(b, signature,
						context, localstore);
				if (verifyingResult != null)
					verifyingResult.setTimeStampingWrapper(ASN1Utils
							.createTimeStampingWrapper(b, verifyingProperties.getLocalStore(),
									certificateInfoFactory));
			}
		}
		if (date == null) {
			throw new CodedEngineException(MessageManager
					.getMessage(decodedStrings[4]),
					1011);

		}
		notifyEnd(7);

		return date;

	}

	
	/**
	 * Adds timestamp to file
	 * 
	 * @param src
	 *            source file
	 * @param signatureCertificate
	 *            signing certificate
	 * @param signatureFieldName
	 *            signature contents to add timestamp for
	 * @return timestamped file
	 * @throws EngineException
	 *             CodedEngineException
	 */
	public File addTimeStampToFile(File src, org.mozilla.jss.pkix.cert.Certificate signatureCertificate,
			byte[] signatureFieldName) throws EngineException {
		// CodedEngineException passes through unchanged. Any other exception is wrapped in an
		// EngineException with the original message and cause.
		try {
			TempDocument source = new TempDocument(
					src.getAbsolutePath());
			return addTimeStampToSource(source, signatureCertificate,
					signatureFieldName);
		} catch (CodedEngineException e) {
			throw e;
		} catch (Exception e2) {
			throw new EngineException(e2.getMessage(), e2.getCause());
		}
	}

	/**
	 * Adds timestamp to document bytes
	 * 
	 * @param src
	 *            source document bytes
	 * @param signatureCertificate
	 *            signing certificate
	 * @param signatureFieldName
	 *            signature contents to add timestamp for
	 * @return timestamped file
	 * @throws EngineException
	 *             CodedEngineException
	 */
	public File addTimeStampToBytes(byte[] src,
			org.mozilla.jss.pkix.cert.Certificate signatureCertificate,
			byte[] signatureFieldName) throws EngineException {
		// Unlike the file variant, a PasswordException keeps its own code, and other exceptions
		// are printed before being wrapped.
		try {
			TempDocument sourceDocument = new TempDocument(src);
			return addTimeStampToSource(sourceDocument,
					signatureCertificate, signatureFieldName);
		} catch (CodedEngineException e) {
			throw e;
		} catch (PasswordException e1) {
			throw new EngineException(e1.getMessage(), e1.getCode());
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new EngineException(e2.getMessage(), e2.getCause());
		}
	}

	/**
	 * Adds timestamp to source document
	 * 
	 * @param sourceDocument
	 *            source document
	 * @param certificate
	 *            signing certificate
	 * @param pdfSignatureName
	 *            signature contents to add timestamp for
	 * @return timestamped file
	 * @throws EngineException
	 *             CodedEngineException, ProviderException,PasswordException
	 */
	private File addTimeStampToSource(TempDocument sourceDocument,
			org.mozilla.jss.pkix.cert.Certificate certificate, byte[] pdfSignatureName)
			throws CodedEngineException, ProviderException, PasswordException,
			Exception {
		// prepareTimeStampData yields the bytes to stamp for the given signature contents. They
		// are hashed with the timestamping digest algorithm and a token is requested for that
		// hash. The token's encoding is inserted into the document, and the document's output file
		// is returned.
		byte[] buffer = sourceDocument.prepareTimeStampData(certificate,
				verifyingProperties.getLocalStore(), pdfSignatureName);
		PublicProvider provider = new PublicProvider();
		byte[] digest = provider
				.hashMessage(
						buffer,
						verifyingProperties.getTimeStampingProperties()
								.getDigestAlgorithm());
		TimeStampingClient tsc = new TimeStampingClient(
				verifyingProperties.getTimeStampingProperties(),
				passwordContainer);
		org.mozilla.jss.pkcs7.ContentInfo ts = tsc
				.requestTimeStampWithWrapper(
						digest,
						verifyingProperties.getTimeStampingProperties()
								.getDigestAlgorithm(), null,
						verifyingProperties.getLocalStore(), null);
		ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
		ts.encode(bos1);
		sourceDocument.insertTimeStamp(bos1.toByteArray());
		return sourceDocument.getOutputFile();
	}
	

	/**
	 * Filled once at class load and indexed 0 to 11. Index 0 is parsed as the timestamp attribute
	 * OID, 5 and 6 prefix exception texts, and the rest are message keys.
	 */
	private static final String[] decodedStrings;

	// decodes the string table; each part is a sequence of length-prefixed segments
	static {
		final String[] s = new String[12];
		int count = 0;
		// Each of the two parts starts with its own segment length and key. Every character is
		// XORed with key ^ mask, where mask cycles through seven values by index modulo 7. The
		// character after each segment gives the next segment's length, until the part's end.
		for (int part = 0; part < 2; part++) {
			String tmp = part == 0 ? "" : "";
			final int l = tmp.length();
			char len = part == 0 ? '\u001a' : '\u0016';
			int key = part == 0 ? 102 : 93;
			int pos = -1;
			while (true) {
				pos++;
				char[] ac = tmp.substring(pos, pos + len).toCharArray();
				int it = 0;
				do {
					int mask;
					switch (it % 7) {
					case 0:
						mask = 2;
						break;

					case 1:
						mask = 66;
						break;

					case 2:
						mask = 115;
						break;

					case 3:
						mask = 81;
						break;

					case 4:
						mask = 29;
						break;

					case 5:
						mask = 17;
						break;

					default:
						mask = 88;
					}
					ac[it] = (char) (ac[it] ^ (key ^ mask));
					it++;
				} while (it < ac.length);
				// Results are interned and stored in order, so the two parts together must yield
				// at most 12 segments or the array index overflows.
				s[count++] = new String(ac).intern();
				pos += len;
				if (pos >= l)
					break;
				len = tmp.charAt(pos);
			}
		}
		decodedStrings = s;
	}
}
