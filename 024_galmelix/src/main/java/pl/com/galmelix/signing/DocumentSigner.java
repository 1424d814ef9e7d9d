/*
 * Produces a PDF signature: the document's content stream is hashed, a CMS SignedData structure
 * with signed attributes is built and signed through the key's private provider, and the encoded
 * result is inserted into the PDF. Both signFile methods turn URIs into a transport resource and
 * target and pass them to signStream. signStream reads the signingProperties field, so the
 * three-argument signFile must set it first. When a password is set or the signature type
 * satisfies isParentThan(PAdES_T), addTimestamp reopens the signed file and embeds a timestamp
 * over the signature.
 */
package pl.com.galmelix.signing;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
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

import pl.com.galmelix.attributes.AttributeConverter;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.PdfDocument;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.signing.TimeStampingService;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.TransportTarget;

public class DocumentSigner extends CmsSigner {

	/**
	 * Filled once by the static initializer; index 1 is used as the content type object
	 * identifier, and the other indexes select log messages.
	 */
	private static final String[] messageKeys;

	static {
		String[] keys = new String[9];
		int count = 0;
		// Each block holds length-prefixed entries, masked with the block's seed and a 7-value cycle
		String[] blocks = { "", "" };
		// Length of each block's first entry; every later length is read from the character just
		// after the previous entry.
		char[] firstLengths = { '\u0011', '\u0017' };
		int[] seeds = { 73, 23 };
		for (int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			int length = data.length();
			char partLength = firstLengths[block];
			// Starts at -1 because the loop increments before reading, so the first entry begins
			// at offset 0.
			int offset = -1;
			while (true) {
				offset++;
				char[] chars = data.substring(offset, offset + partLength).toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 4;
							break;
						case 1:
							mask = 42;
							break;
						case 2:
							mask = 95;
							break;
						case 3:
							mask = 75;
							break;
						case 4:
							mask = 39;
							break;
						case 5:
							mask = 47;
							break;
						default:
							mask = 101;
							break;
					}
					// The mask depends on the position within the entry, taken modulo 7. Index is
					// reset for every entry, so the cycle restarts with each one.
					chars[index] = (char) (chars[index] ^ (seeds[block] ^ mask));
					index++;
				} while (index < chars.length);
				// count is shared by both blocks, so entries fill keys in block order.
				keys[count++] = new String(chars).intern();
				offset += partLength;
				// The block ends when the offset reaches its length; otherwise the character at
				// the offset is the next entry's length, and the offset++ at the loop top skips
				// it.
				if (offset >= length) {
					break;
				}
				partLength = data.charAt(offset);
			}
		}
		messageKeys = keys;
	}

	@Override
	public void signFile(URI inputURI, URI outputURI, SigningProperties signingProperties) throws PasswordException, Exception {
		// signStream reads this field rather than a parameter, so it must be assigned before
		// delegating.
		this.signingProperties = signingProperties;
		Log.log(MessageManager.getMessage(messageKeys[8]));
		signFile(inputURI, outputURI);
		Log.log(MessageManager.getMessage(messageKeys[5]));
	}

	@Override
	public void signFile(URI inputURI, URI outputURI) throws PasswordException, Exception {

		TransportResource transportResource = new TransportResource(inputURI);
		TransportTarget transportTarget = new TransportTarget(outputURI);

		// The input's file name becomes the path that signStream passes into
		// buildSignedAttributes.
		String stringUri = ByteUtils.getFileName(inputURI);
		signStream(transportResource, stringUri, transportTarget);
	}

	@Override
	public void signStream(TransportResource resource, String path, TransportTarget target) throws PasswordException, Exception {

		File temporaryTimestampedFile = null;
		File temporarySignedFile = null;
		PdfDocument pdfDocument = null;

		MemoryMonitor.setEnabled(false);

		String password = CmsSigner.getPassword();
		Log.log(MessageManager.getMessage(messageKeys[0]));

		// Ustawienie aktualnego certyfikatu
		org.mozilla.jss.pkix.cert.Certificate x509DecodedCertificate = signingProperties
				.getKeyCertInfo().getCertDecoded();

		try {
			// With a password or a streamed resource, the PDF is built from an open stream that is
			// closed right after construction. Otherwise the whole resource is read into memory
			// first.
			if (password != null || resource.isStreamed()) {
				try (InputStream inputStream = DataReader.openStream(resource)) {
					pdfDocument = new PdfDocument(inputStream, resource.getName());
				}
			} else {
				pdfDocument = new PdfDocument(DataReader.readAll(resource));
			}

			try (InputStream messageIs = pdfDocument.openContentStream(signingProperties)) {

				// This digest of the PDF content stream uses the configured algorithm and goes
				// into the signed attributes, not straight into the signature.
				byte[] calduleDigest = signingProperties
						.getPublicProvider().hashMessage(
								messageIs, signingProperties.getDigestAlgorithm());
				// The ContentInfo has null content, so the signed bytes are not embedded in the
				// CMS structure.
				org.mozilla.jss.pkcs7.ContentInfo signedData = new org.mozilla.jss.pkcs7.ContentInfo(
						new OBJECT_IDENTIFIER(messageKeys[1]), null);
				Log.log(MessageManager.getMessage(messageKeys[6]));
				IssuerAndSerialNumber x500Name = new IssuerAndSerialNumber(
						x509DecodedCertificate.getInfo().getIssuer(),
						x509DecodedCertificate.getInfo().getSerialNumber());
				SET certs = new SET();
				certs.elementAt(signingProperties
						.getKeyCertInfo().getCertDecoded());
				org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
						signingProperties.getDigestAlgorithm().b(), new NULL());
				SET digestAlgorithmIdentifiers = new SET();
				digestAlgorithmIdentifiers
						.addElement(digestAlgorithmIdentifier);
				org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgorithm = createDigestAlgorithmIdentifier(signingProperties);
				SET signedAttributes = buildSignedAttributes(
						calduleDigest, signingProperties
								.getKeyCertInfo().getCertDecoded(),
						path);
				// The signature covers the encoded signed-attribute SET. It is encoded, hashed
				// with the same digest algorithm, and that hash is what signData receives.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				signedAttributes.encode(baos);
				byte[] attributeByteArray = signingProperties
						.getPublicProvider().hashMessage(
								baos.toByteArray(), signingProperties.getDigestAlgorithm());
				startStep(1);
				Log.log(MessageManager.getMessage(messageKeys[2]));

				byte[] signature = signingProperties
						.getKeyCertInfo().getPrivateProvider().signData(
						attributeByteArray, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(),
						passwordCallback);

				// The unsigned attribute set starts empty.
				SET unsignedAttrs = new SET();
				SignerInfo info = new SignerInfo();
				// SignerInfo version 1, with the signer identified by issuer and serial number.
				info.a(new INTEGER(1L));
				info.a(x500Name);
				info.a(digestAlgorithmIdentifier);
				info.b(signatureAlgorithm);
				info.a(signedAttributes);
				info.b(unsignedAttrs);
				info.a(new OCTET_STRING(signature));
				Log.log(MessageManager.getMessage(messageKeys[4]));
				finishStep(1);

				SET signerInfos = new SET();
				signerInfos.addElement(info);
				SignedData signedData2 = new SignedData(
						digestAlgorithmIdentifiers, signedData, certs,
						null, signerInfos);
				// processSignerInfo runs before the SignedData is wrapped and encoded.
				processSignerInfo(signedData2, info);
				org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData2);

				ByteArrayOutputStream finalBa = new ByteArrayOutputStream();
				contentInfo.encode(finalBa);
				byte[] finalByteArray = finalBa.toByteArray();
				// The returned id bytes are passed to addTimestamp to find this signature again.
				byte[] randomSignatureId = pdfDocument.insertSignature(finalByteArray);
				temporarySignedFile = pdfDocument.getOutputFile();

				if (password != null
						|| this.signingProperties.getSignatureType().isParentThan(SignatureType.PAdES_T)) {
					temporaryTimestampedFile = addTimestamp(temporarySignedFile, signingProperties, randomSignatureId);
				}

				// With a password, addTimestamp always ran, so the timestamped file is exported.
				// Otherwise the timestamped file is used if one was made, else the signed file.
				File exportedFile =
						((password != null) || (temporaryTimestampedFile != null)) ?
								temporaryTimestampedFile : temporarySignedFile;

				startStep(2);
				boolean hasUri = target.hasUri();
				boolean saved = hasUri;
				// Without a password and with a URI, remote targets go through writeData and local
				// ones through writeToFile on the URI path. With a password, writeData runs only
				// when a URI exists, and writeToFile always runs.
				if ((password != null) || hasUri) {
					if (password == null) {
						Log.log(MessageManager.getMessage(messageKeys[7]));
						saved = target.isRemote();
					}
					if (saved) {
						DataWriter.writeData(target.getUri(), exportedFile);
					}
					if (!saved || password != null) {
						DataWriter.writeToFile(new File(target.getUri().getPath()), exportedFile);
					}
					Log.log(MessageFormat.format(MessageManager
							.getMessage(messageKeys[3]), ByteUtils
							.getDisplayName(target.getUri())));
				}
				// Without a password and without a URI, the exported bytes are copied to the
				// target's own output stream. The buffer is sized by available() and filled by a
				// single read. With a password, the stream is opened and closed with nothing
				// written.
				if ((password != null) || !hasUri) {
					try (InputStream finalInputStream = new BufferedInputStream(new FileInputStream(exportedFile));) {
						try (OutputStream out = target.openOutputStream();) {
							byte[] buf = new byte[finalInputStream.available()];
							if (password == null) {
								finalInputStream.read(buf);
								out.write(buf);
							}
						}
					}
				}
				finishStep(2);
				// Only populated when a result wrapper was supplied; the attributes come from the
				// same signed set and signer info that were encoded.
				if (resultWrapper != null) {
					resultWrapper.setAttributes(AttributeConverter
							.convert(signedAttributes, info));
				}
			}
		} finally {
			// Runs on success and on failure, so the temporary signed and timestamped files are
			// removed either way.
			if (temporarySignedFile != null) {
				temporarySignedFile.delete();
			}
			if (temporaryTimestampedFile != null) {
				temporaryTimestampedFile.delete();
			}
			if (pdfDocument != null)
				pdfDocument.dispose();
		}
	}

	public File addTimestamp(File file, SigningProperties props, byte[] signatureBytes) throws Exception {

		File timestampedFile = null;

		String password = CmsSigner.getPassword();
		// Reopens the already-signed output so the timestamp is added to a document that contains
		// the signature.
		PdfDocument pdfDocument = new PdfDocument(new FileInputStream(file), file.getName());
		try {
			// The content stream is located by the signature id bytes. It is hashed with the
			// timestamping digest algorithm, which is configured separately from the signing one.
			try (InputStream inputStream = pdfDocument.openSignatureContentStream(props.getKeyCertInfo().getCertDecoded(), props.getLocalStore(), signatureBytes);) {
				byte[] timeStamp = props.getPublicProvider().hashMessage(inputStream,
								props.getTimeStampingProperties().getDigestAlgorithm());
				TimeStampingService timeStampingService = new TimeStampingService(
						props.getTimeStampingProperties(), passwordCallback);
				TimeStampingResultWrapper timeStampingWrapper = new TimeStampingResultWrapper();
				// The timestamp response is encoded and inserted into the same PdfDocument.
				pdfDocument.insertTimestamp(org.mozilla.jss.asn1.ASN1Util.encode(timeStampingService.requestTimeStamp(
						timeStamp, props.getTimeStampingProperties().getDigestAlgorithm(),
						timeStampingWrapper, props.getLocalStore(),
						certificateInfoFactory)));
			}
		} catch (Throwable ex) {
			// On any failure the document is closed before the exception is rethrown.
			pdfDocument.close();
			throw ex;
		}
		// On success the document is closed only when no password is set.
		if (password == null) {
			pdfDocument.close();
		}
		// The file that holds the timestamped document is returned to signStream, which exports
		// and later deletes it.
		timestampedFile = pdfDocument.getOutputFile();
		return timestampedFile;
	}
}
