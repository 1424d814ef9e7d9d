/*
 * Signs a PDF with a detached CMS signature and optionally adds a document timestamp over the
 * signed result. signData parses the source, hashes the byte range that
 * SignedPdfReader.beginSigning exposes, and builds signed attributes. It has the private provider
 * sign their digest, wraps everything in SignedData and embeds it with finishSigning. The result
 * is then timestamped through addTimestamp when required and copied to the output. The
 * signingProperties field must be set before signData runs, as signFileWithProperties does.
 */
package pl.com.galmelix.verification;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SigningState;
import pl.com.galmelix.crypto.common.utils.SignedPdfReader;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.timestamp.CmsHelper;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.NodeBase;

public class PAdESSigner extends CmsSigner {

	@Override
	public void signFileWithProperties(URI srcFileUri, URI destFileUri, SigningProperties properties) throws PasswordException, Exception {
		// Assigned first because signFile and signData read every signing parameter from this
		// field, not from an argument.
		signingProperties = properties;
		Log.log(MessageManager.getMessage(STRINGS[5]));
		signFile(srcFileUri, destFileUri);
		Log.log(MessageManager.getMessage(STRINGS[8]));
	}

	@Override
	public void signFile(URI srcFileUri, URI destFileUri) throws PasswordException, Exception {
		TransportResource src = new TransportResource(srcFileUri);
		OutputData dest = new OutputData(destFileUri);
		// The source file name from the URI becomes dataName, which is handed to
		// buildSignedAttributes.
		signData(src, ByteUtils.getFileName(srcFileUri), dest);
	}

	@Override
	public void signData(TransportResource srcData, String dataName, OutputData signatureOutput) throws PasswordException, Exception {
		// Read once so that the timestamp, output and cleanup branches below all follow the same
		// mode.
		boolean productionMode = isProductionMode();
		SigningState.setSigning(false);
		Log.log(MessageManager.getMessage(STRINGS[2]));
		org.mozilla.jss.pkix.cert.Certificate signerCert = signingProperties.getKeyCertInfo().getCertDecoded();
		// load content of the source document
		SignedPdfReader tempDoc = null;
		// Accessible resources are parsed from their file path; anything else is read fully into
		// memory and parsed from bytes.
		if (srcData.isAccessible()) {
			InputStream in = null;
			try {
				in = DataReader.openStream(srcData);
				tempDoc = new SignedPdfReader(srcData.getFile().getPath());
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					// failures on close are ignored
				}
			}
		} else {
			tempDoc = new SignedPdfReader(DataReader.readAll(srcData));
		}
		// beginSigning takes the signer's subject as an RFC 1485 name plus the PDF properties, and
		// returns the stream whose bytes are hashed as the document digest.
		InputStream signingStream = tempDoc.beginSigning(signerCert.getInfo().getSubject().getRFC1485(), signingProperties.getPdfProperties());
		byte[] contentDigest = signingProperties.getPublicProvider().hashMessage(signingStream, signingProperties.getDigestAlgorithm());
		// Passed to SignedData with null content, so the PDF bytes are not carried inside the CMS
		// structure; only its content type OID is.
		org.mozilla.jss.pkcs7.ContentInfo digestAlgorithm = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(STRINGS[1]), null);
		Log.log(MessageManager.getMessage(STRINGS[7]));
		IssuerAndSerialNumber digestInfo = new IssuerAndSerialNumber(signerCert.getInfo().getIssuer(), signerCert.getInfo().getSerialNumber());
		SET certificateSeq = new SET();
		certificateSeq.addElement(signingProperties.getKeyCertInfo().getCertDecoded());
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOid(), new NULL());
		SET digestAlgorithmSet = new SET();
		digestAlgorithmSet.addElement(digestAlgorithmId);
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgorithmId = getSignatureAlgorithmIdentifier(signingProperties);
		// The document digest enters the signature only through this attribute set: the private
		// key signs the digest of the set's DER encoding, not contentDigest directly.
		SET attributeSet = buildSignedAttributes(contentDigest, signingProperties.getKeyCertInfo().getCertDecoded(), dataName);
		ByteArrayOutputStream attributesOut = new ByteArrayOutputStream();
		attributeSet.encode(attributesOut);
		byte[] encodedAttributes = attributesOut.toByteArray();
		byte[] attributesDigest = signingProperties.getPublicProvider().hashMessage(encodedAttributes, signingProperties.getDigestAlgorithm());
		// notifyStart(1) and notifyEnd(1) bracket the private-key operation; step 2 later brackets
		// the output.
		notifyStart(1);
		Log.log(MessageManager.getMessage(STRINGS[3]));
		byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(attributesDigest, signingProperties.getDigestAlgorithm(),
				signingProperties.getKeyCertInfo(), passwordContainer);
		SET unsignedAttributes = new SET();
		// SignerInfo version 1, identified by issuer and serial number, with an empty
		// unsigned-attribute set.
		SignerInfo signerInfo = CmsHelper.newSignerInfo(new INTEGER(1L), digestInfo, digestAlgorithmId, attributeSet,
				signatureAlgorithmId, signature, unsignedAttributes);
		Log.log(MessageManager.getMessage(STRINGS[4]));
		notifyEnd(1);
		SET signerInfoSeq = new SET();
		signerInfoSeq.addElement(signerInfo);
		SignedData signedData = new SignedData(digestAlgorithmSet, digestAlgorithm, certificateSeq, null, signerInfoSeq);
		// verify the signature immediately
		super.extendSignature(signedData, signerInfo);
		org.mozilla.jss.pkcs7.ContentInfo digitalSignature = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
		ByteArrayOutputStream signatureOut = new ByteArrayOutputStream();
		digitalSignature.encode(signatureOut);
		// all encoded, so we save it and create a signed document
		byte[] signatureBytes = signatureOut.toByteArray();
		File destFile;
		// finishSigning embeds the encoded ContentInfo into the PDF and returns a new file holding
		// the signed document.
		File documentFile = tempDoc.finishSigning(signatureBytes);
		byte[] signedDocumentBytes = DataReader.readData(documentFile);
		// here we create timestamps
		File timestampedFile = null;
		// Outside production a timestamp is always added; in production only when the signature
		// type asks for one.
		if (!productionMode || signingProperties.getSignatureType().hasTimestamp()) {
			timestampedFile = addTimestamp(documentFile, signingProperties, signedDocumentBytes);
		}
		// Example: in production without a timestamp, timestampedFile stays null and documentFile
		// is written out; outside production the timestamped file is always chosen.
		if (productionMode) {
			destFile = (timestampedFile != null) ? timestampedFile : documentFile;
		} else {
			destFile = timestampedFile;
		}
		// the result goes either to the destination URI or to the output stream
		notifyStart(2);
		boolean hasUri = signatureOutput.isURI();
		// In production a URI target gets the file written to server storage or to the local path,
		// and a target without a URI gets the bytes written to its stream.
		if (productionMode) {
			if (hasUri) {
				Log.log(MessageManager.getMessage(STRINGS[6]));
				if (signatureOutput.isServerStorage()) {
					DataWriter.writeData(signatureOutput.getURI(), destFile);
				} else {
					DataWriter.writeToFile(new File(signatureOutput.getURI().getPath()), destFile);
				}
				Log.log(MessageFormat.format(MessageManager.getMessage(STRINGS[0]), ByteUtils.toDisplayString(signatureOutput.getURI())));
			} else {
				FileInputStream fi = new FileInputStream(destFile);
				// The buffer is sized by available() and filled with one read before being written
				// to the output stream.
				byte[] bytes = new byte[fi.available()];
				fi.read(bytes);
				signatureOutput.toStream().write(bytes);
				fi.close();
			}
		} else {
			if (hasUri) {
				DataWriter.writeData(signatureOutput.getURI(), destFile);
				NodeBase.setLocked(NodeBase.isLocked());
			}
			DataWriter.writeToFile(new File(signatureOutput.getURI().getPath()), destFile);
			Log.log(MessageFormat.format(MessageManager.getMessage(STRINGS[0]), ByteUtils.toDisplayString(signatureOutput.getURI())));
			FileInputStream fi = new FileInputStream(destFile);
			byte[] bytes = new byte[fi.available()];
			fi.read(bytes);
			signatureOutput.toStream().write(bytes);
			fi.close();
		}
		// finally we clear temporary files
		tempDoc.deleteTempFile();
		// Production removes both intermediate files; the other mode removes only the signed,
		// untimestamped file.
		if (productionMode) {
			if (documentFile != null) {
				documentFile.delete();
			}
			if (timestampedFile != null) {
				timestampedFile.delete();
			}
		} else {
			documentFile.delete();
		}
		notifyEnd(2);
		// Exposes the signed attributes to the caller's result object when one is set.
		if (signingResult != null) {
			signingResult.setAttributes(CertificateUtils.getAttributes(attributeSet));
		}
	}

	/**
	 * Opens the already signed PDF again for a second signing pass and hashes the new byte range
	 * with the timestamping digest algorithm. It requests a token for that hash from the
	 * configured server, then embeds the encoded token as the new signature's contents. The return
	 * value is the new file from finishSigning; the given file is left unchanged.
	 */
	private File addTimestamp(File file, SigningProperties properties, byte[] signedDocument) throws Exception {
		SignedPdfReader tmpDoc = new SignedPdfReader(file.getAbsolutePath());
		InputStream signingStream = tmpDoc.beginSigning(properties.getKeyCertInfo().getCertDecoded().getInfo().getSubject().getRFC1485(), null);
		byte[] messageDigest = properties.getPublicProvider().hashMessage(signingStream, properties.getTimeStampingProperties().getDigestAlgorithm());
		TimeStampClient tsClient = new TimeStampClient(properties.getTimeStampingProperties());
		TimeStampingResultWrapper resultWrapper = new TimeStampingResultWrapper();
		org.mozilla.jss.pkcs7.ContentInfo timeStamp = tsClient.requestTimeStampInto(messageDigest, properties.getTimeStampingProperties().getDigestAlgorithm(),
				resultWrapper, properties.getLocalStore(), certificateInfoFactory);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		timeStamp.encode(os);
		return tmpDoc.finishSigning(os.toByteArray());
	}

	/**
	 * Holds nine texts built in the static block: index 1 is used as an OID, index 0 as a
	 * MessageFormat pattern, and the rest as message keys.
	 */
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The first chunk is 30 characters long; each later chunk length is taken from the
		// character that follows the previous chunk.
		int chunkLength = 30;
		int pos = -1;
		int key = 77;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			// every character is xored with the part key and a mask cycling over seven values
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 111;
					break;
				case 1:
					mask = 10;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 106;
					break;
				case 4:
					mask = 67;
					break;
				case 5:
					mask = 82;
					break;
				default:
					mask = 122;
					break;
				}
				// Example: with key 77, a character at index 8 uses mask slot 1, so it is XORed
				// with 77 ^ 10 = 71.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Each decoded chunk fills the next array slot, so the chunks across both parts must
			// total nine.
			decoded[count++] = new String(chars).intern();
			// After a chunk pos points at the length character of the next chunk, and the loop's
			// pos++ then skips past that length character.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second part is decoded with its own key
			lastPart = true;
			packed = "";
			packedLength = "".length();
			// The second part starts with a 24-character chunk and key 111, and ends the loop once
			// it is used up.
			chunkLength = 24;
			pos = -1;
			key = 111;
		}
		STRINGS = decoded;
	}
}
