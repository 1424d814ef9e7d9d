/*
 * Checks one PDF signature field against its CMS SignerInfo and reports the outcome through the
 * inherited errorMessage, errorCode and resultWrapper. Stages run in a fixed order: document
 * digest, signed-attribute digest, signature value, optional timestamp, then certificate validity
 * at the chosen date. Failing digest, signature or certificate checks set codes 1007, 1009 or 1002
 * and return false, while a missing dictionary or bad timestamp throws. notifyStart and notifyEnd
 * bracket stages 3, 7 and 4. Message keys and OIDs come from stringTable, which the static
 * initializer fills once.
 */
package pl.com.galmelix.signing;

import pl.com.galmelix.timestamp.CmsHelper;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.Attribute;
import com.lowagie.text.pdf.PdfDictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.CommitmentTypeIndication;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SignedPdfReader;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.transport.TransportException;

public class DocumentSignatureVerifier extends SignatureVerifier {

	/**
	 * Resets the error state, finds the signer certificate inside the SignerInfo, and delegates to
	 * verifyCertificate.
	 */
	public boolean verify(SignerInfo signature, String fieldName, SignedPdfReader reader) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, ErrorCodeException, CodedException, CryptoException, NoSuchAlgorithmException {
		errorMessage = "";
		errorCode = -1;
		Certificate certificate = CertificateUtils.findSignerCertificate(signature);
		return verifyCertificate(signature, certificate, fieldName, reader);
	}

	/**
	 * Returns true only when every stage passes. After a false return, callers read errorMessage
	 * and errorCode, which are reset to empty and -1 on entry.
	 */
	public boolean verifyCertificate(SignerInfo signature, Certificate certificate, String fieldName, SignedPdfReader reader) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, ErrorCodeException, CodedException, CryptoException, NoSuchAlgorithmException {
		boolean verifyingResult = false;
		errorMessage = "";
		errorCode = -1;
		signature.encode(new ByteArrayOutputStream());
		notifyStart(3);
		// resultWrapper is optional and every write to it is guarded. The certificate path is
		// built from the local store as of the configured verifying date.
		if (resultWrapper != null) {
			resultWrapper.setCertPath(CertificateUtils.getChainAtDate(certificate, properties.getLocalStore(), certFactory, properties.getVerifyingDate()));
			resultWrapper.setSigningCertificate(certificate);
		}
		byte[] contentIdsHash = null;
		// When no in-memory signed data buffer is set, the URI of the first reference wrapper, if
		// there is one, is recorded as the signed data.
		if (properties.getSignedDataBuffer() == null) {
			List references = properties.getReferenceWrappers();
			if (references != null && properties.getReferenceWrappers().size() > 0) {
				if (resultWrapper != null) {
					resultWrapper.setSignedData(properties.getReferenceWrappers().get(0).getUri());
				}
			}
		}
		// Both algorithms come from the SignerInfo itself: the digest OID picks the MessageDigest,
		// and the digest OID combined with the digest-encryption OID picks the signature
		// algorithm.
		SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.fromOid(signature.getDigestAlgorithm().toOID());
		SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.getFromCombination(signature.getDigestEncryptionAlgorithm().toOID(),
				signature.getDigestAlgorithm().toOID());
		PdfDictionary sigDictionary = reader.getSignatureDictionary2(fieldName);
		// A field with no signature dictionary is thrown as CryptoException 1999 rather than
		// returned as false.
		if (sigDictionary == null) {
			throw new CryptoException(stringTable[2] + fieldName, 1999);
		}
		byte[] itextHash;
		try {
			// Hashes the bytes that reader.updateDigest feeds for this dictionary.
			// algorithm.toString() must name a JCA algorithm, otherwise CryptoException 1999 is
			// thrown.
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm.toString());
			reader.updateDigest(messageDigest, sigDictionary);
			itextHash = messageDigest.digest();
		} catch (NoSuchAlgorithmException nsae) {
			throw new CryptoException(stringTable[10] + fieldName, 1999);
		}
		// Embedded signed contents, when present, must equal the digest just computed, or code
		// 1007 is set. When they are null, the document digest itself is compared with the
		// attribute.
		byte[] contentOctets = reader.getSignedContents(sigDictionary);
		if (contentOctets != null) {
			if (!FileUtils.equalBytes(itextHash, contentOctets)) {
				errorMessage = MessageManager.getMessage(stringTable[3]);
				errorCode = 1007;
				return false;
			}
			// the digest attribute is then checked against the digest of contentOctets
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm.toString());
			messageDigest.update(contentOctets);
			itextHash = messageDigest.digest();
		}
		// Signed attributes are optional. When present, one pass compares the attribute typed by
		// stringTable[4] with itextHash and records a content timestamp and a commitment type if
		// found. The whole SET is then DER-encoded as the data the signature must cover.
		SET authenticatedAttributes = signature.getAuthenticatedAttributes();
		if (authenticatedAttributes != null) {
			int attrCount = authenticatedAttributes.size();
			OBJECT_IDENTIFIER digestAttributeOid = new OBJECT_IDENTIFIER(stringTable[4]);
			boolean digestAttributeFound = false;
			for (int index = 0; index < attrCount; ++index) {
				Attribute attribute = (Attribute) authenticatedAttributes.elementAt(index);
				if (attribute.getType().equals(digestAttributeOid)) {
					// Only the first value is read. It is re-encoded and decoded as an
					// OCTET_STRING so that its raw bytes can be compared.
					ASN1Value attrValue = attribute.getValues().elementAt(0);
					OCTET_STRING attrOctets = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(attrValue));
					if (!FileUtils.equalBytes(itextHash, attrOctets.toByteArray())) {
						errorMessage = MessageManager.getMessage(stringTable[3]);
						errorCode = 1007;
						return false;
					}
					digestAttributeFound = true;
					continue;
				}
				// Attributes whose type matches none of the three OIDs are skipped without error.
				if (attribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[7]))) {
					byte[] tsBytes = ASN1Util.encode(attribute.getValues().elementAt(0));
					TimeStampingResultWrapper timeStampingWrapper = CertificateUtils.parseTimeStamp(tsBytes, properties.getLocalStore(), certFactory);
					if (resultWrapper != null) {
						resultWrapper.setContentTimeStampingWrapper(timeStampingWrapper);
					}
					continue;
				}
				if (attribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[8]))) {
					byte[] encodedIndication = ASN1Util.encode(attribute.getValues().elementAt(0));
					CommitmentTypeIndication indication = (CommitmentTypeIndication) ASN1Util.decode(CommitmentTypeIndication.getTemplate(), encodedIndication);
					OBJECT_IDENTIFIER oid = indication.getCommitmentTypeId();
					if (resultWrapper != null) {
						resultWrapper.setCommitmentType(CommitmentType.getFromOID(oid));
					}
				}
			}
			// A signed-attribute set without the digest attribute counts as a digest mismatch,
			// code 1007.
			if (!digestAttributeFound) {
				errorMessage = MessageManager.getMessage(stringTable[3]);
				errorCode = 1007;
				return false;
			}
			contentIdsHash = ASN1Util.encode(authenticatedAttributes);
		}
		byte[] signatureOctets = signature.getEncryptedDigest();
		boolean signatureIsValid = false;
		ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
		CmsHelper.getSignedData(signature).encode(contentStream);
		// Without signed attributes, the signature covers the document data directly, so the
		// Signature is fed either the embedded contents or the reader's bytes. Any exception is
		// printed and leaves signatureIsValid false.
		if (contentIdsHash == null) {
			try {
				Signature sig = provider.initVerifySignature(certificate, signatureAlgorithm);
				if (contentOctets != null)
					sig.update(contentOctets);
				else
					reader.updateSignature(sig, sigDictionary);
				signatureIsValid = sig.verify(signatureOctets);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With signed attributes, the signature is checked over their DER encoding.
			signatureIsValid = provider.verifySignature(contentIdsHash, signatureOctets, signatureAlgorithm, certificate);
		}
		if (!signatureIsValid) {
			// Without signed attributes there is no second encoding to try, so one failed check
			// ends with code 1009.
			if (authenticatedAttributes == null) {
				errorMessage = MessageManager.getMessage(stringTable[5]);
				errorCode = 1009;
				return false;
			}
			// retry with the attributes encoded under their own tag
			ByteArrayOutputStream authenticatedAttrsStream = new ByteArrayOutputStream();
			// This attempt differs from the first only in the tag given to the encoder; if both
			// forms fail, code 1009 is set.
			authenticatedAttributes.BERencode(authenticatedAttributes.getTag(), authenticatedAttrsStream);
			contentIdsHash = authenticatedAttrsStream.toByteArray();
			boolean isAttributesVerified = provider.verifySignature(contentIdsHash, signatureOctets, signatureAlgorithm, certificate);
			if (!isAttributesVerified) {
				errorMessage = MessageManager.getMessage(stringTable[5]);
				errorCode = 1009;
				return false;
			}
		}
		notifyEnd(3);
		Date date = properties.getVerifyingDate();
		RevocationChecker revocationChecker = new RevocationChecker(properties, provider, date, resultWrapper);
		boolean isTimeStampInformationMissing = true;
		// A timestamp counts as present when SignatureHelper finds at least one timestamp index in
		// the SignerInfo.
		if (SignatureHelper.getTimestampIndexes(signature).length > 0) {
			isTimeStampInformationMissing = false;
		}
		// The timestamp branch runs when a new signature type is set, unless that type is PAdES_T
		// and no timestamp is present. When it is skipped, date stays the verifying date.
		if (properties.getNewSignatureType() != null
				&& (properties.getNewSignatureType() != SignatureType.PAdES_T || !isTimeStampInformationMissing)) {
			if (properties.getTimeStampId() != null) {
				notifyStart(7);
				OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(stringTable[1]);
				// date is cleared so that an index pointing at an attribute of another type, or a
				// token yielding no date, ends in ErrorCodeException 1011.
				date = null;
				// The id is parsed as an index into the unsigned attributes, so a non-numeric id
				// throws NumberFormatException.
				int tsIndex = Integer.parseInt(properties.getTimeStampId());
				SET unauthenticatedAttributes = signature.getUnauthenticatedAttributes();
				// For example, timeStampId "2" with three unsigned attributes reads the third one,
				// while with two attributes it throws 1010.
				if (tsIndex >= unauthenticatedAttributes.size()) {
					throw new ErrorCodeException(MessageManager.getMessage(stringTable[9]), 1010);
				}
				Attribute attr = (Attribute) unauthenticatedAttributes.elementAt(tsIndex);
				if (oid.equals(attr.getType())) {
					ASN1Value tsOcta = attr.getValues().elementAt(0);
					TimeStampClient tsc = new TimeStampClient(properties.getTimeStampingProperties());
					ByteArrayOutputStream octetsStream = new ByteArrayOutputStream();
					tsOcta.encode(octetsStream);
					ContentInfo timeStampToken = null;
					try {
						// The value is first tried as a full ContentInfo token, and a decode
						// failure leaves it null.
						timeStampToken = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), octetsStream.toByteArray());
					} catch (Exception ex) {
						// falls back to the octet string form below
					}
					if (timeStampToken != null) {
						// The token is verified with the signature octets and the revocation
						// checker, and the time it returns becomes the validation date.
						date = tsc.verifyTimeStampDate(timeStampToken, signatureOctets, revocationChecker, null);
						if (resultWrapper != null) {
							resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStampContent(timeStampToken, properties.getLocalStore(), certFactory));
						}
					} else {
						byte[] bytes = ((OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(tsOcta))).toByteArray();
						date = tsc.verifyEncodedTimeStampDate(bytes, signatureOctets, revocationChecker, null);
						if (resultWrapper != null) {
							resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStamp(bytes, properties.getLocalStore(), certFactory));
						}
					}
				}
				if (date == null) {
					throw new ErrorCodeException(MessageManager.getMessage(stringTable[0]), 1011);
				}
				notifyEnd(7);
			} else
				date = properties.getVerifyingDate();
		}
		notifyStart(4);
		// The checker was created with the verifying date and is reset here, so a verified
		// timestamp time takes its place.
		revocationChecker.setVerificationDate(date);
		if (resultWrapper != null) {
			resultWrapper.setTime(date);
		}
		// A certificate invalid at that date gives code 1002, with the subject DN formatted into
		// the message.
		boolean isCertValid = revocationChecker.isCertificateValid(certificate);
		if (!isCertValid) {
			String subjectDN = "";
			try {
				subjectDN = certificate.getInfo().getSubject().getRFC1485();
			} catch (InvalidBERException ex) {
				// the message is built with an empty name
			}
			errorMessage = MessageFormat.format(MessageManager.getMessage(stringTable[6]), subjectDN);
			errorCode = 1002;
			return false;
		}
		revocationChecker.verifyCertificate(certificate, true, 1, null);
		notifyEnd(4);

		// Signed attributes are exported to the result only after all checks have passed.
		if (resultWrapper != null && authenticatedAttributes != null)
			resultWrapper.setAttributes(CertificateUtils.getAttributes(authenticatedAttributes));

		verifyingResult = true;
		return verifyingResult;
	}

	/**
	 * Eleven entries read by index: message keys passed to MessageManager, OID strings, and
	 * prefixes joined with the field name. The static initializer fills every slot.
	 */
	private static final String[] stringTable;

	// XOR-decodes the string table
	static {
		String[] strings = new String[11];
		String string = "";
		// step starts at -1, so the first string lands in slot 0. Each later pass moves one slot
		// on, and slot 10 clears test to end the loop.
		int step = -1;
		boolean test = true;
		while (test) {
			char[] chars = string.toCharArray();
			int charCount = chars.length;
			int counter = 0;
			do {
				// Each character is XORed with one of five keys chosen by its position modulo 5,
				// so the sixth character, at position 5, reuses the first key, 35.
				switch (counter % 5) {
				case 0:
					chars[counter] = (char) (chars[counter] ^ 35);
					break;
				case 1:
					chars[counter] = (char) (chars[counter] ^ 85);
					break;
				case 2:
					chars[counter] = (char) (chars[counter] ^ 98);
					break;
				case 3:
					chars[counter] = (char) (chars[counter] ^ 17);
					break;
				default:
					chars[counter] = (char) (chars[counter] ^ 105);
					break;
				}
				++counter;
			} while (counter < charCount);
			// Interning makes the result share its instance with any equal string constant.
			String decrypted = new String(chars).intern();
			switch (step) {
			case 0:
				strings[1] = decrypted;
				string = "";
				step = 1;
				continue;
			case 1:
				strings[2] = decrypted;
				string = "";
				step = 2;
				continue;
			case 2:
				strings[3] = decrypted;
				string = "";
				step = 3;
				continue;
			case 3:
				strings[4] = decrypted;
				string = "";
				step = 4;
				continue;
			case 4:
				strings[5] = decrypted;
				string = "";
				step = 5;
				continue;
			case 5:
				strings[6] = decrypted;
				string = "";
				step = 6;
				continue;
			case 6:
				strings[7] = decrypted;
				string = "";
				step = 7;
				continue;
			case 7:
				strings[8] = decrypted;
				string = "";
				step = 8;
				continue;
			case 8:
				strings[9] = decrypted;
				string = "";
				step = 9;
				continue;
			case 9:
				strings[10] = decrypted;
				test = false;
				continue;
			default:
				strings[0] = decrypted;
				string = "";
				step = 0;
				continue;
			}
		}
		stringTable = strings;
	}
}
