/*
 * Verifies one PDF signature and the time it was made, writing failures into errorMessage and
 * errorCode. verifySignatureWithCertificate hashes the byte ranges named by the signature
 * dictionary, checks that digest against the stored bytes and the signed attributes, and verifies
 * the signature value, trying a second algorithm or attribute encoding when the first attempt
 * fails. It then finds a verification time from this signer's unsigned time stamp attributes or
 * from the document time stamp fields that follow it. At that time it checks the signer
 * certificate. For LTV refresh or higher signature types it also adds a new document time stamp
 * through stampFile or stampBytes. State is shared through the inherited verifyingProperties,
 * verifyingResult and a RevocationChecker, and enterStep/exitStep bracket steps 3, 4 and 7.
 */
package pl.com.galmelix.signing;

import com.itextpdf.text.pdf.PdfDictionary;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.codec.AlgorithmIdentifier;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DocumentField;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.PdfDocument;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.keys.CodedException;
import pl.com.galmelix.keys.TimeStampClient;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.settings.Config;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.Tupple;

public class PdfSignatureVerifier extends SignatureVerifier {

	/**
	 * Thirteen strings indexed by position, filled once by the static initializer: message keys
	 * for MessageManager, literal error prefixes, and the attribute OIDs passed to
	 * OBJECT_IDENTIFIER as TEXTS[3] and TEXTS[4].
	 */
	static private final String TEXTS[];

	// builds the string table from its encoded chunks
	static {
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0016';
		int position = -1;
		int key = 61;
		boolean secondBlock = false;
		while (true) {
			// position is advanced past a one-char length prefix before each chunk is cut, so
			// every chunk after the first is preceded by its length, while the first chunk's
			// length is set up front in chunkLength.
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by index modulo 7, and each char is XORed
				// with key ^ mask; because XOR undoes itself, the same routine turns plain text
				// into this form and back.
				switch (index % 7) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 50;
					break;
				case 4:
					mask = 95;
					break;
				case 5:
					mask = 66;
					break;
				default:
					mask = 24;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// If the chunk ends inside the string, the char there gives the next chunk's length;
			// otherwise the current block is finished.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			// After the first block the state is reset with the second block's first length and
			// key, while count keeps running, so the second block's strings follow the first
			// block's in decoded.
			if (secondBlock)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '$';
			position = -1;
			key = 81;
			secondBlock = true;
		}
		TEXTS = decoded;
	}

	/**
	 * Uses the certificate found inside the SignerInfo as the signing certificate and delegates
	 * all checks; the boolean and the error fields come from verifySignatureWithCertificate.
	 */
	public boolean verifySignature(SignerInfo si, String signatureField, PdfDocument pdfDocument)
			throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException,
			URISyntaxException, TransportException, CodedException, VerificationException, EngineException, NoSuchAlgorithmException {
		errorMessage = "";
		errorCode = -1;
		return verifySignatureWithCertificate(si, ASN1Utils.getSignerCertificate(si), signatureField, pdfDocument);

	}

	/**
	 * Runs the steps in order: digest, signed attributes, signature value, signer certificate
	 * attribute, time stamps, certificate validity and the optional new time stamp. Most false
	 * returns set errorMessage and errorCode first, and exceptions pass to the caller.
	 */
	public boolean verifySignatureWithCertificate(SignerInfo si, org.mozilla.jss.pkix.cert.Certificate signingCertificate,
			String signatureField, PdfDocument pdfDocument)
			throws IOException, EngineException, NoSuchFieldException, NoSuchAlgorithmException {

		// Cleared so a message left over from an earlier call on this verifier is not reported for
		// this one.
		errorMessage = "";
		errorCode = -1;

		si.encode(new ByteArrayOutputStream());
		// Step 3 covers the cryptographic check; the early false returns leave it without a
		// matching exitStep.
		enterStep(3);
		String operationId = IdGenerator.generateId();

		boolean verifyWithSubject = false;

		// The signature's name is derived from its /Contents bytes and is the key for the
		// certificates, OCSP responses and CRLs that the document stores for this signature.
		String signatureName = pdfDocument.getName(pdfDocument.getContents(signatureField));
		List certificates = pdfDocument.getCertificates(signatureName);
		List ocspResponses = pdfDocument.getOcspResponses(signatureName);
		List crls = pdfDocument.getCrls(signatureName);

		LocalStore localStore = verifyingProperties.getLocalStore();
		// Embedded certificates, with their revocation data, are merged into the configured store,
		// and verifyWithSubject remembers this; the flag later switches revocation values on and
		// can trigger the LTV refresh.
		if (operationId == null || certificates.size() > 0) {
			LocalStore documentStore = LocalStore.prepareLocalStore(certificates, crls, ocspResponses, signatureProvider,
					null);

			verifyingProperties.getLocalStore().add(documentStore);
			verifyWithSubject = true;
		}

		// The certificate path is built only when more than cryptographic verification is
		// requested; with auto-save, TSL certificates are added to the store first so path
		// building can find them.
		if (operationId == null || verifyingResult != null) {
			if (operationId != null) {
				if (!verifyingProperties.isPerformOnlyCryptoVerification()) {
					if (Config.isAutoSave()) {
						LocalStore.buildFromTSL(verifyingProperties.getLocalStore(), signingCertificate,
								verifyingProperties.getVerifyingDate());
					}
					CertificateInfoWrapper certPath[] = ASN1Utils.buildCertPath(signingCertificate,
							verifyingProperties.getLocalStore(), this.certificateWrapperFactory,
							verifyingProperties.getVerifyingDate());
					verifyingResult.setCertPath(certPath);
				}
				verifyingResult.setVerifyingLocalStore(verifyingProperties.getLocalStore());
			}
			verifyingResult.setSigningCertificate(signingCertificate);
		}

		// Without an explicit signed data buffer, the data location of the first reference is
		// recorded as the signed data.
		if (operationId == null || verifyingProperties.getSignedDataBuffer() == null) {
			List references = verifyingProperties.getReferenceWrappers();
			if ((operationId == null || references != null) && references.size() > 0
					&& (operationId == null || verifyingResult != null)) {
				verifyingResult
						.setSignedData(((ReferenceWrapper) verifyingProperties.getReferenceWrappers().get(0)).getDataLocation());
			}
		}

		byte[] currentEncodedHash = null;
		SupportedDigestAlgorithm signedDigestAlgorithm = SupportedDigestAlgorithm.fromOid(si.getDigestAlgorithm().toOID());

		SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(si.getDigestEncryptionAlgorithmIdentifier());
		PdfDictionary dict = pdfDocument.getDictionary(signatureField);
		// Without a signature dictionary the byte ranges cannot be hashed, so the field is
		// rejected with code 2999.
		if (dict == null)
			throw new EngineException(TEXTS[2] + signatureField, 2999);
		try {

			// The digest named in the SignerInfo is run over the document bytes that the
			// dictionary covers; a JCA name that is not available is reported as EngineException
			// 2999 using TEXTS[10].
			MessageDigest messageDigest = MessageDigest.getInstance(signedDigestAlgorithm.toString());
			pdfDocument.updateDigest(messageDigest, dict);
			currentEncodedHash = messageDigest.digest();
		} catch (NoSuchAlgorithmException ex) {
			throw new EngineException(TEXTS[10] + signatureField, 2999);
		}

		pdfDocument.applyVerifyingResult(signatureField, verifyingResult);
		pdfDocument.applyVerifyingResult(dict, verifyingResult);

		// When the dictionary holds signed bytes, they must equal the fresh digest, and a mismatch
		// is error 1007. For example, with SHA-256 both values are 32 bytes, and
		// currentEncodedHash becomes SHA-256 of those 32 bytes, which is what
		// buildSignedAttributes receives.
		byte[] encodedData = pdfDocument.getSignedBytes(dict);

		if (operationId == null || encodedData != null) {
			byte[] hash = operationId != null ? currentEncodedHash : encodedData;
			boolean hashMatches = ByteUtils.areEqual(hash, encodedData);
			if (operationId == null)
				return hashMatches;
			if (!hashMatches) {
				errorMessage = MessageManager.getMessage(TEXTS[1]);

				errorCode = 1007;
				return false;
			}
			MessageDigest md2 = MessageDigest.getInstance(signedDigestAlgorithm.toString());
			md2.update(encodedData);
			currentEncodedHash = md2.digest();
		}

		// With signed attributes, buildSignedAttributes checks them against currentEncodedHash and
		// fills verifyingResult. A non-null AttributeError ends verification with its own message
		// and code; otherwise the encoded attributes become the data the signature value is
		// checked over.
		SET signedAttributes = si.getAuthenticatedAttributes();
		byte[] encodedAttributes = null;
		if (operationId != null && signedAttributes != null) {

			AttributeError result = IdGenerator.buildSignedAttributes(signedAttributes, verifyingResult,
					currentEncodedHash, verifyingProperties, this.certificateWrapperFactory);

			if (operationId != null && result != null) {
				errorMessage = result.getMessage();
				errorCode = result.getCode();
				return false;
			}
			encodedAttributes = org.mozilla.jss.asn1.ASN1Util.encode(signedAttributes);
		}

		byte[] signature = si.getEncryptedDigest();

		boolean signatureValid = false;
		LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(TEXTS[9]), new Object[] { signatureAlgorithm.toString() }));

		// Without signed attributes the signature covers the document data directly: the stored
		// signed bytes if there are any, otherwise the dictionary's byte ranges fed by
		// updateSignature.
		if (encodedAttributes == null) {
			try {
				Signature verifier = this.signatureProvider.initVerifySignature(signingCertificate, signatureAlgorithm);
				if (encodedData != null)
					verifier.update(encodedData);
				else {

					pdfDocument.updateSignature(verifier, dict);
				}
				signatureValid = verifier.verify(signature);
			} catch (SignatureException ex) {
				try {
					// retry with the RSA algorithm matching the digest
					Signature verifier1 = null;
					// The digest selects exactly one RSA algorithm: SHA1, SHA256, SHA384 and
					// SHA512 map to their matching withRSA forms.
					if (signedDigestAlgorithm == SupportedDigestAlgorithm.SHA1) {
						verifier1 = this.signatureProvider.initVerifySignature(signingCertificate,
								SupportedSignatureAlgorithm.SHA1withRSA);
					} else if (signedDigestAlgorithm == SupportedDigestAlgorithm.SHA256) {
						verifier1 = this.signatureProvider.initVerifySignature(signingCertificate,
								SupportedSignatureAlgorithm.SHA2_256withRSA);
					} else if (signedDigestAlgorithm == SupportedDigestAlgorithm.SHA384) {
						verifier1 = this.signatureProvider.initVerifySignature(signingCertificate,
								SupportedSignatureAlgorithm.SHA2_384withRSA);
					} else if (signedDigestAlgorithm == SupportedDigestAlgorithm.SHA512) {
						verifier1 = this.signatureProvider.initVerifySignature(signingCertificate,
								SupportedSignatureAlgorithm.SHA2_512withRSA);
					}

					// Any other digest leaves verifier1 null, so signatureValid stays false and
					// the failure below reports 1009; exceptions raised during this second try are
					// swallowed with the same result.
					if (verifier1 != null) {
						if (encodedData != null)
							verifier1.update(encodedData);
						else {

							pdfDocument.updateSignature(verifier1, dict);
						}
						signatureValid = verifier1.verify(signature);
					}

				} catch (Exception ex2) {

				}
			} catch (Exception ex) {
				// Errors other than SignatureException leave signatureValid false, so they also
				// end in error 1009.
				ex.printStackTrace();
			}
		} else {
			// With signed attributes the provider checks the signature over their encoding and is
			// given the digest algorithm separately.
			signatureValid = signatureProvider.verifySignature(encodedAttributes, signature, signatureAlgorithm,
					signingCertificate, signedDigestAlgorithm);
		}

		if (!signatureValid) {
			// Without signed attributes there is no second encoding to try, so a failure here is
			// final.
			if (signedAttributes == null) {
				errorMessage = MessageManager.getMessage(TEXTS[12]);
				errorCode = 1009;
				return false;
			}

			// retry over the attributes encoded with their SET tag
			ByteArrayOutputStream setEncoding = new ByteArrayOutputStream();
			// The attributes are BER-encoded under the SET's own tag, giving a second byte form to
			// verify; if that also fails, the result is 1009 with TEXTS[7].
			signedAttributes.BERencode(signedAttributes.getTag(), setEncoding);
			boolean setVerified = signatureProvider.verifySignature(setEncoding.toByteArray(), signature,
					signatureAlgorithm, signingCertificate, signedDigestAlgorithm);
			if (!setVerified) {
				errorMessage = MessageManager.getMessage(TEXTS[7]);
				errorCode = 1009;
				return false;
			}
		}

		String txt = MessageFormat.format(MessageManager.getMessage(TEXTS[0]),
				new Object[] { signatureAlgorithm.toString() });
		LogDispatcher.log(txt);
		exitStep(3);

		// signatureValid is reused for the result of IdGenerator.checkSignerCertificate on the
		// signed attributes; a mismatch is error 1039.
		signatureValid = IdGenerator.checkSignerCertificate(signedAttributes, signingCertificate);

		if (!signatureValid) {

			errorMessage = MessageManager.getMessage(TEXTS[6]);
			errorCode = 1039;
			return false;
		}

		Date currentTime = verifyingProperties.getVerifyingDate();
		// The checker starts at the configured verifying date; the time stamp steps below move its
		// verification date forward.
		RevocationChecker verificationContext = new RevocationChecker(verifyingProperties, signatureProvider,
				currentTime, verifyingResult);

		if (operationId != null && verifyingProperties.getTimeStampId() != null) {

			// The configured time stamp id is the position of an unsigned attribute; text that is
			// not a number throws NumberFormatException.
			int index = Integer.parseInt(verifyingProperties.getTimeStampId());

			processTimeStamp(si, Integer.valueOf(index), verificationContext, signature, verifyingProperties.getLocalStore());
		} else {
			currentTime = verifyingProperties.getVerifyingDate();
			List fields = pdfDocument.getFields();
			boolean fl = false;
			List l = new ArrayList();
			for (int i = 0; i < fields.size(); i++) {
				l.add(((DocumentField) fields.get(i)).getName());
			}
			// Document time stamps count only if the field right after this signature is a time
			// stamp field. For fields [Sig1, TS1, Sig2], Sig1 has index 0 and TS1 qualifies, while
			// Sig2 has index 2 with no field after it, so verifyWithSubject is reset to false.
			int indexOfVeiuewd = l.lastIndexOf(signatureField);
			// is the field following this signature a document time stamp
			if (l.size() > indexOfVeiuewd + 1) {
				if (pdfDocument.isTimeStampField((String) l.get(indexOfVeiuewd + 1)))
					fl = true;
			}
			if (fl) {
				// Every time stamp field's contents are parsed as a ContentInfo; fields that fail
				// to parse are skipped, and the rest are stored with their field name and raw
				// bytes.
				ArrayList tsFields = pdfDocument.getTimeStampNames();
				Map data = new HashMap();
				TimeStampClient client = new TimeStampClient(verifyingProperties.getTimeStampingProperties(), keyProviders);
				for (Iterator iterator = tsFields.iterator(); iterator.hasNext();) {
					String newName = (String) iterator.next();
					byte buff[] = pdfDocument.getContents(newName);
					org.mozilla.jss.pkcs7.ContentInfo tst = null;
					try {
						tst = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), buff);
					} catch (Exception e) {
						continue;
					}
					if (tst != null)
						data.put(TimeStampClient.toWrapper(tst), new Tupple(newName, buff));
				}

				// the first time stamp is checked on its own, later ones with their stored validation data
				boolean firstTimeStamp = true;
				for (Iterator iterator1 = data.entrySet().iterator(); iterator1.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator1.next();

					Tupple val = (Tupple) entry.getValue();
					String newName = (String) val.getValue1();
					byte buff[] = (byte[]) val.getValue2();
					org.mozilla.jss.pkcs7.ContentInfo tst = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
							buff);
					// The token's encapsulated content is decoded with the codec
					// AlgorithmIdentifier template, and its descriptor gives the digest used to
					// hash the time stamp field's byte ranges into chb.
					OCTET_STRING os = (OCTET_STRING) ((SignedData) tst.getInterpretedContent()).getContentInfo().getInterpretedContent();
					AlgorithmIdentifier object = (AlgorithmIdentifier) org.mozilla.jss.asn1.ASN1Util
							.decode(AlgorithmIdentifier.getTemplate(), os.toByteArray());
					org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = object.getDescriptor().getAlgorithm();
					PdfDictionary dict2 = pdfDocument.getDictionary(newName);
					MessageDigest messageDigest = MessageDigest
							.getInstance(SupportedDigestAlgorithm.fromOid(digestAlgorithm.getOID()).toString());

					pdfDocument.updateDigest(messageDigest, dict2);
					byte chb[] = messageDigest.digest();

					LocalStore _localStore = verifyingProperties.getLocalStore();
					// The first token is checked without revocation values, and its time becomes
					// the verification date and is recorded as time source 0. Later tokens use
					// their own embedded validation data when present. Each verified time
					// overwrites currentTime.
					if (firstTimeStamp) {
						verifyingProperties.setVerifyWithRevocationValues(false);
						firstTimeStamp = false;
						currentTime = client.verifyTimeStampBytesWithData(buff, chb, verificationContext, _localStore);

						verificationContext.setVerificationDate(currentTime);
						if (verifyingResult != null) {
							verifyingResult.setTimeSource(0);
							verifyingResult.setTimeStampingWrapper(ASN1Utils.toTimeStampingWrapper(buff,
									verifyingProperties.getLocalStore(), this.certificateWrapperFactory));
						}
					} else {
						String nm = pdfDocument.getName(buff);
						List lstOfCerts = pdfDocument.getCertificates(nm);
						List resps = pdfDocument.getOcspResponses(nm);
						List crls2 = pdfDocument.getCrls(nm);
						if (lstOfCerts.size() > 0) {
							LocalStore ls = LocalStore.prepareLocalStore(lstOfCerts, crls2, resps, signatureProvider, null);
							verifyingProperties.getLocalStore().add(ls);
							verifyWithSubject = true;
							verifyingProperties.setVerifyWithRevocationValues(true);
						} else
							verifyingProperties.setVerifyWithRevocationValues(false);
						currentTime = client.verifyTimeStampBytesWithData(buff, chb, verificationContext, _localStore);
						verificationContext.setVerificationDate(currentTime);
					}
				}

				// processTimeStamp with a null position also scans this signer's unsigned
				// attributes, using the store captured before any merge.
				if (verifyWithSubject)
					verifyingProperties.setVerifyWithRevocationValues(true);
				processTimeStamp(si, null, verificationContext, signature, localStore);
			} else
				verifyWithSubject = false;
		}
		enterStep(4);

		// Without embedded validation data, the configured verifying date, when set, replaces any
		// time taken from a time stamp.
		if (!verifyWithSubject) {
			currentTime = verifyingProperties.getVerifyingDate();
			if (currentTime != null)
				verificationContext.setVerificationDate(currentTime);
		}
		if (operationId != null && verifyingResult != null)
			verifyingResult.setTime(currentTime);
		// The certificate must be valid at currentTime. The 1002 message shows the subject in RFC
		// 1485 form, or empty if it cannot be read, together with that time.
		if (operationId != null && !verificationContext.isCertificateValid(signingCertificate)) {
			String cn = "";
			try {
				cn = signingCertificate.getInfo().getSubject().getRFC1485();
			} catch (InvalidBERException e) {

			}

			errorMessage = MessageFormat.format(MessageManager.getMessage(TEXTS[5]), new Object[] { cn, currentTime });
			errorCode = 1002;
			return false;
		}

		if (verifyWithSubject)
			verifyingProperties.setVerifyWithRevocationValues(true);
		else
			verifyingProperties.setVerifyWithRevocationValues(false);

		verificationContext.verifyCertificate(signingCertificate, true, 1, localStore);
		// A new time stamp is added for an LTV refresh of a document that carries validation data,
		// or for any target type above PAdES. The file at the output path is stamped if one is
		// set, otherwise the in-memory bytes, and the stamped file replaces the document's output.
		if ((verifyWithSubject && verifyingProperties.getNewSignatureType() == SignatureType.PAdES_LTV_REFRESH)
				|| verifyingProperties.getNewSignatureType().isParentThan(SignatureType.PAdES)) {
			File file = null;

			if (pdfDocument.getOutputPath() == null) {
				file = stampBytes(pdfDocument.getBytes(), signingCertificate, pdfDocument.getContents(signatureField));
			} else {
				file = stampFile(new File(pdfDocument.getOutputPath()), signingCertificate,
						pdfDocument.getContents(signatureField));
			}
			pdfDocument.close();
			pdfDocument.setOutputFile(file);
		}
		exitStep(4);
		// The attributes are recorded only when a result object exists and the signer had signed
		// attributes.
		if (!(verifyingResult == null || signedAttributes == null)) {
			verifyingResult.setAttributes(ASN1Utils.buildAttributes(signedAttributes, si));
		}
		return true;
	}

	/**
	 * With a position, only that unsigned attribute is read, after a range check that raises 1010,
	 * and only if its type is TEXTS[3]. Without a position, the loop walks the attributes while
	 * operationId is non-null, and each match to TEXTS[4] overwrites the verification date.
	 */
	private void processTimeStamp(SignerInfo si, Integer timeStampPosition, RevocationChecker verificationContext,
			byte[] signature, LocalStore localStore) throws NoSuchFieldException, EngineException, IOException {
		String operationId = IdGenerator.generateId();
		SET unsignedAttributes = si.getUnauthenticatedAttributes();
		if (unsignedAttributes != null) {
			if (operationId == null || timeStampPosition != null) {
				// Valid positions run from 0 to size minus one, so with two attributes position 2
				// is rejected.
				if (timeStampPosition.intValue() >= unsignedAttributes.size())
					throw new CodedException(MessageManager.getMessage(TEXTS[8]), 1010);
				org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) unsignedAttributes.elementAt(timeStampPosition.intValue());

				OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(TEXTS[3]);
				if (oid.equals(attribute.getType())) {
					verificationContext.setVerificationDate(readTimeStampDate(attribute, verificationContext, signature, localStore));
				}
			} else {
				int i = 0;
				do {
					if (i >= unsignedAttributes.size())
						break;
					org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) unsignedAttributes.elementAt(i);

					OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(TEXTS[4]);
					if (oid.equals(attribute.getType())) {
						verificationContext.setVerificationDate(readTimeStampDate(attribute, verificationContext, signature, localStore));
					}
					i++;
				} while (operationId != null);
			}
		}
	}

	/**
	 * The attribute's first value is re-encoded and parsed as a ContentInfo and verified against
	 * the signature value. If parsing fails, the value is read as an OCTET STRING holding the
	 * token bytes. A null time raises 1011, and step 7 closes only on success.
	 */
	private Date readTimeStampDate(org.mozilla.jss.pkcs7.Attribute attribute, RevocationChecker verificationContext,
			byte[] signature, LocalStore localStore) throws NoSuchFieldException, EngineException, IOException {
		enterStep(7);
		String operationId = IdGenerator.generateId();
		Date d = null;

		OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(TEXTS[3]);
		if (oid.equals(attribute.getType())) {

			org.mozilla.jss.asn1.ASN1Value v = attribute.getValues().elementAt(0);
			TimeStampClient client = new TimeStampClient(verifyingProperties.getTimeStampingProperties(), keyProviders);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			v.encode(baos);

			org.mozilla.jss.pkcs7.ContentInfo tst = null;
			try {
				tst = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), baos.toByteArray());
			} catch (Exception e) {

			}

			if (operationId != null && tst != null) {
				d = client.verifyTimeStamp(tst, signature, verificationContext, localStore);

				if (verifyingResult != null)
					verifyingResult.setTimeStampingWrapper(ASN1Utils.toTimeStampingWrapper(tst,
							verifyingProperties.getLocalStore(), this.certificateWrapperFactory));

			} else {
				// the value is a plain octet string holding the token
				org.mozilla.jss.asn1.ASN1Value tstValue = tst;
				if (operationId != null)
					tstValue = org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(v));
				byte tstBuffer[] = ((OCTET_STRING) tstValue).toByteArray();
				d = client.verifyTimeStampBytes(tstBuffer, signature, verificationContext, localStore);
				if (operationId == null || verifyingResult != null)
					verifyingResult.setTimeStampingWrapper(ASN1Utils.toTimeStampingWrapper(tstBuffer,
							verifyingProperties.getLocalStore(), this.certificateWrapperFactory));
			}

		}
		if (operationId == null)
			return d;
		if (d == null)
			throw new CodedException(MessageManager.getMessage(TEXTS[11]), 1011);

		exitStep(7);
		return d;
	}

	/**
	 * Opens the PDF at the given path and stamps it. CodedException passes through unchanged,
	 * while any other error becomes an EngineException with its message and cause. The opened
	 * document is closed in finally, after save has produced the returned file.
	 */
	public File stampFile(File file, org.mozilla.jss.pkix.cert.Certificate tsaCertificate, byte[] contents) throws EngineException {

		String operationId = IdGenerator.generateId();
		PdfDocument pdfDocument = null;
		try {

			try {
				pdfDocument = new PdfDocument(file.getAbsolutePath());
				File theFile = stampDocument(pdfDocument, tsaCertificate, contents);
				return theFile;

			} catch (CodedException ex) {

				throw ex;
			} catch (Exception ex) {

				throw new EngineException(ex.getMessage(), ex.getCause());
			}
		}

		finally {

			if (operationId == null || pdfDocument != null)
				pdfDocument.close();
		}
	}

	/**
	 * Same as stampFile but for in-memory bytes; a PasswordException keeps its own code when
	 * converted to an EngineException.
	 */
	public File stampBytes(byte[] file, org.mozilla.jss.pkix.cert.Certificate tsaCertificate, byte[] contents) throws EngineException {

		String operationId = IdGenerator.generateId();

		PdfDocument pdfDocument = null;
		try {
			try {
				pdfDocument = new PdfDocument(file);
				File theFile = stampDocument(pdfDocument, tsaCertificate, contents);

				return theFile;
			} catch (CodedException ex) {

				throw ex;
			} catch (PasswordException ex) {
				throw new EngineException(ex.getMessage(), ex.getCode());
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new EngineException(ex.getMessage(), ex.getCause());
			}
		}

		finally {
			if (operationId == null || pdfDocument != null)
				pdfDocument.close();
		}
	}

	/**
	 * The document builds the data to hash from the given certificate, the store and the signature
	 * contents. That data is hashed with the time-stamping digest and a token is requested for the
	 * hash. The DER-encoded token is stored in the document, and the file written by save is
	 * returned.
	 */
	private File stampDocument(PdfDocument pdfDocument, org.mozilla.jss.pkix.cert.Certificate tsaCertificate, byte[] contents)
			throws CodedException, ProviderException, PasswordException, Exception {
		PublicProvider provider = new PublicProvider();

		byte[] signedAttributes = pdfDocument.getHashInput(tsaCertificate, verifyingProperties.getLocalStore(), contents);

		byte[] hash = provider.hashMessage(signedAttributes, verifyingProperties.getTimeStampingProperties().getDigestAlgorithm());
		TimeStampClient client = new TimeStampClient(verifyingProperties.getTimeStampingProperties(), keyProviders);
		org.mozilla.jss.pkcs7.ContentInfo timeStampToken = client.requestTimeStamp(hash,
				verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(), null, verifyingProperties.getLocalStore(), null);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		timeStampToken.encode(baos);

		pdfDocument.setTimeStampToken(baos.toByteArray());
		return pdfDocument.save();
	}

}
