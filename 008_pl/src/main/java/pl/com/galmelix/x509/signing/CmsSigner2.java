/*
 * Adds one more signer to an existing CMS SignedData document. signDocument decodes the stored
 * ContentInfo and reads the first SignerInfo's digest algorithm and its message-digest and
 * content-type signed attributes. When detached content is given, it checks that digest against
 * that content. It then builds new signed attributes, signs their hash and appends the signer's
 * certificate and a new SignerInfo before re-encoding the whole structure. Log message keys and
 * object identifiers come from the static messageKeys2 table, which buildStrings1 and decodePart
 * fill when the class loads.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkcs7.Attribute;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.signing.CmsSigner;
import pl.com.galmelix.timestamp.CmsHelper;

public class CmsSigner2 extends CmsSigner {
	/**
	 * inputDetached wraps the signed CMS document and inputDetachedURI wraps the optional detached
	 * content, so a null detachedURI skips the digest comparison; output goes to an OutputData
	 * built from the same URI as the signed document.
	 */
	public void signFile(URI detachedURI, URI inputData, SigningProperties signingProperties) throws PasswordException, Exception {
		TransportResource inputDetached = new TransportResource(inputData);
		TransportResource inputDetachedURI = null;
		if (detachedURI != null) {
			inputDetachedURI = new TransportResource(detachedURI);
		}

		OutputData outputData = new OutputData(inputData);
		signDocument(inputDetachedURI, inputDetached, outputData, signingProperties);
	}
	public void signDocument(TransportResource detachedData, TransportResource inputData, OutputData outputData, SigningProperties signingProperties) throws PasswordException, Exception {
		CryptoLogger.log(MessageManager.getMessage(messageKeys2[0]));
		this.signingProperties = signingProperties;
		InputStream dataStream = null;

		/*
		 * OID dla atrybutu CONTENT DIGEST
		 */
		OBJECT_IDENTIFIER messageDigestObjectId = new OBJECT_IDENTIFIER(messageKeys2[14]);
		/*
		 * OID dla atrybutu CONTENT TYPE
		 */
		OBJECT_IDENTIFIER contentTypeObjectId = new OBJECT_IDENTIFIER(messageKeys2[12]);
		ContentInfo ci;

		CryptoLogger.log(MessageManager.getMessage(messageKeys2[3]));
		// The stream is closed in finally even when decoding fails, and close errors are swallowed
		// so they cannot replace a decode exception.
		try {
			dataStream = DataReader.openStream(inputData);
			CryptoLogger.log(MessageManager.getMessage(messageKeys2[13]));
			ci = (ContentInfo) ContentInfo.getTemplate().decode(dataStream);
		} finally {
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (Exception e) {
				}
			}
		}
		// The cast requires the decoded content to be SignedData; any other content type ends the
		// call with a ClassCastException before anything is signed.
		SignedData sd = (SignedData) ci.getInterpretedContent();
		CryptoLogger.log(MessageManager.getMessage(messageKeys2[1]));
		IssuerAndSerialNumber issuerAndSerialNumber = null;

		/*
		 * wstawienie nowego certyfikatu użytkownika
		 */
		CryptoLogger.log(MessageManager.getMessage(messageKeys2[5]));
		// The new signer is identified by its certificate's issuer and serial number, and the
		// certificate itself is appended to the certificate set so a verifier can match the two.
		issuerAndSerialNumber = new IssuerAndSerialNumber(signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getIssuer(), signingProperties.getKeyCertInfo().getCertDecoded()
				.getInfo().getSerialNumber());
		sd.getCertificates().addElement(signingProperties.getKeyCertInfo().getCertDecoded());

		SET signerInfoSet = sd.getSignerInfos();
		// Only the first existing signer is consulted, so the document must already hold at least
		// one SignerInfo; its digest algorithm is reused for the new signer so both describe the
		// same content digest.
		SignerInfo si = (SignerInfo) signerInfoSet.elementAt(0);
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(si.getDigestAlgorithm().toOID());
		/*
		 * znalezienie atrybutów autentycznych
		 */
		byte[] messageDigest = null;
		String contentType = null;
		CryptoLogger.log(MessageManager.getMessage(messageKeys2[16]));
		// Each attribute's first value is re-encoded and decoded as an OCTET STRING; if an
		// attribute type occurs twice, the later one overwrites the earlier.
		for (int i = 0; i < si.getAuthenticatedAttributes().size(); i++) {
			Attribute attribute = (Attribute) si.getAuthenticatedAttributes().elementAt(i);
			if (attribute.getType().equals(messageDigestObjectId)) {
				SET digest = attribute.getValues();
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				digest.elementAt(0).encode(bo);
				bo.close();
				messageDigest = ((OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), bo.toByteArray())).toByteArray();
			} else if (attribute.getType().equals(contentTypeObjectId)) {
				SET ctype = attribute.getValues();
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ctype.elementAt(0).encode(bo);
				bo.close();
				OCTET_STRING ctypestring = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), bo.toByteArray());
				// The bytes become a String using the platform default charset.
				contentType = new String(ctypestring.toByteArray());
			}
		}
		// Without a message-digest attribute there is nothing to countersign, so the call aborts
		// before any key is used.
		if (messageDigest == null) throw new Exception(MessageManager.getMessage(messageKeys2[11]));
		/* gdy dane są oddzielone od podpisu */
		if (detachedData != null) {
			// The detached content is hashed with the first signer's algorithm, and any byte
			// difference from the stored digest stops the signing.
			byte[] computedDigest = DataReader.computeDigest(detachedData, digestAlgorithm);
			if (!ByteUtils.areEqual(messageDigest, computedDigest)) throw new Exception(MessageManager.getMessage(messageKeys2[6]));
		}
		CryptoLogger.log(MessageManager.getMessage(messageKeys2[15]));
		// Reusing the stored content digest lets the new signer cover the same content without
		// reading it again.
		SET authenticatedAttrs = buildSignedAttributes(messageDigest, signingProperties.getKeyCertInfo().getCertDecoded(), contentType);

		/*
		 * obliczenie skrótu atrybutów autentycznych
		 */
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		authenticatedAttrs.encode(bo);
		// The DER encoding of the attribute SET is what gets hashed and signed, using the digest
		// algorithm from signingProperties.
		byte[] digest = signingProperties.getPublicProvider().hashMessage(bo.toByteArray(), signingProperties.getDigestAlgorithm());

		// notifyStart and notifyEnd with 1 bracket the private-key operation, and with 2 they
		// bracket writing the output.
		notifyStart(1);
		CryptoLogger.log(MessageManager.getMessage(messageKeys2[9]));
		byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digest, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(),
				passwordContainer);
		CryptoLogger.log(MessageManager.getMessage(messageKeys2[8]));
		notifyEnd(1);
		SET unauthenticatedAttrs = new SET();
		// The new SignerInfo gets version 1, an empty set of unsigned attributes and a signature
		// algorithm identifier built from the message table.
		SignerInfo newsi = CmsHelper.newSignerInfo(new INTEGER(1L), issuerAndSerialNumber, new AlgorithmIdentifier(digestAlgorithm.getOid(), new NULL()),
				authenticatedAttrs, new AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys2[10]), new NULL()), signature, unauthenticatedAttrs);
		// processSignature receives the new SignerInfo before it is added to the signer set.
		processSignature(sd, newsi);
		signerInfoSet.addElement(newsi);
		if (signingResult != null) {
			/* zapisanie atrybutów pierwszego podpisu */
			signingResult.setAttributes(CertificateUtils.getAttributes(authenticatedAttrs));
		}
		ci = new ContentInfo(sd);
		notifyStart(2);
		if (outputData.isURI()) {
			CryptoLogger.log(MessageManager.getMessage(messageKeys2[4]));
			// Encoding errors here are printed and not rethrown; server storage receives the
			// buffered bytes before the stream is closed.
			OutputStream outputStream = outputData.toStream();
			try {
				ci.encode(outputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (outputData.isServerStorage()) {
				DataWriter.writeData(outputData.getURI(), outputData.toBytes());
			}
			outputStream.close();
			String writtenDocumentInfo = MessageFormat.format(MessageManager.getMessage(messageKeys2[7]), ByteUtils.toDisplayString(outputData.getURI()));
			CryptoLogger.log(writtenDocumentInfo);
		} else {
			// For non-URI output the stream is written but not closed here.
			ci.encode(outputData.toStream());
		}
		notifyEnd(2);
		CryptoLogger.log(MessageManager.getMessage(messageKeys2[2]));
	}
	/**
	 * The first block is decoded with key 124 and a first part length of 30. Each later part's
	 * length is the character right after the previous part, so idx++ at the top of the loop skips
	 * that length character. When a block runs out, the second block starts with key 57 and a
	 * first length of 36, and the method returns after the second block.
	 */
	private static String[] buildStrings1() {
		final String[] stringData = new String[17];
		int stringsIdx = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = '\u001e';
		int key = 124;
		boolean secondBlock = false;
		int idx = -1;
		while (true) {
			idx++;
			final String part = data.substring(idx, idx + partLength);
			stringData[stringsIdx++] = decodePart(part, key);
			if ((idx += partLength) < dataLength) {
				partLength = data.charAt(idx);
				continue;
			}
			if (secondBlock) {
				return stringData;
			}
			// the second encoded block uses its own key
			data = "";
			dataLength = data.length();
			partLength = '$';
			idx = -1;
			key = 57;
			secondBlock = true;
		}
	}
	/**
	 * Each character is XORed with key XOR a mask picked by its position modulo 7, so the mask
	 * pattern repeats every seven characters; for example, position 8 uses the mask for case 1.
	 * The result is interned.
	 */
	private static String decodePart(String part, int key) {
		final char[] chars = part.toCharArray();
		int i = 0;
		// the first character is always decoded
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 52;
				break;
			case 1:
				mask = 116;
				break;
			case 2:
				mask = 86;
				break;
			case 3:
				mask = 43;
				break;
			case 4:
				mask = 115;
				break;
			case 5:
				mask = 41;
				break;
			default:
				mask = 94;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	/**
	 * This is initialized when the class loads, so the table is filled before either signing
	 * method can read it.
	 */
	private static final String[] messageKeys2 = buildStrings1();
}
