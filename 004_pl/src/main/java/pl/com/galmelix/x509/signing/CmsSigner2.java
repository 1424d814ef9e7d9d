/*
 * Signs a document as a detached CMS/PKCS#7 SignedData structure and writes the result to a URI or
 * to an output stream. signFileWithProperties stores the properties in the inherited
 * signingProperties field and then calls signFile, which wraps the URIs and calls signInputData.
 * signInputData loads the input into a SignatureDocument and passes it this signer. signStream and
 * createSignature hash the content, build the signed attributes, sign, verify and encode. When the
 * signature type ranks above PAdES_T, addTimestamp re-processes the signed file, and temporary
 * files are deleted in a finally block.
 */
package pl.com.galmelix.x509.signing;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.document.SignatureDocument;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;

/**
 * Relies on inherited state from Pkcs7Signer: signingProperties, providerContext, signingResult
 * and wrapperFactory, plus the enterStep/exitStep progress markers.
 */
public class CmsSigner2 extends Pkcs7Signer {

	/**
	 * Filled once by the static block; entries 0 to 8 serve as message keys, and entry 6 is the
	 * content-type object identifier.
	 */
	private static final String[] STRINGS;

	@Override
	public void signFileWithProperties(URI inputFile, URI outputFile, SigningProperties tempProperties)
			throws PasswordException, Exception {
		// Must be assigned before signFile runs, because signInputData and createSignature read
		// the signing properties only through this field.
		signingProperties = tempProperties;
		LogDispatcher.log(MessageManager.getMessage(STRINGS[1]));
		signFile(inputFile, outputFile);
		LogDispatcher.log(MessageManager.getMessage(STRINGS[2]));
	}

	@Override
	public void signFile(URI inputURI, URI outputURI) throws PasswordException, Exception {
		InputData inputData = new InputData(inputURI);
		OutputData outputData = new OutputData(outputURI);
		// The file name taken from the input URI is what the document receives for signing, not a
		// name from outputData.
		signInputData(inputData, ByteUtils.getFileName(inputURI), outputData);
	}

	@Override
	public void signInputData(InputData inputData, String fileName, OutputData outputData)
			throws PasswordException, Exception {
		MemoryMonitor.setEnabled(false);
		File inputFile = null;
		File timestampedFile = null;
		LogDispatcher.log(MessageManager.getMessage(STRINGS[7]));
		org.mozilla.jss.pkix.cert.Certificate certificate = signingProperties.getKeyCertInfo().getCertDecoded();
		SignatureDocument signatureDocument;
		// The stream branch hands the document an open stream plus the file name, and the stream
		// is closed once construction returns; otherwise the whole input is read into a byte array
		// first.
		if (inputData.isBigFile()) {
			try (InputStream inputStream = DataReader.openStream(inputData)) {
				signatureDocument = new SignatureDocument(inputStream, inputData.getFileName());
			}
		} else {
			signatureDocument = new SignatureDocument(DataReader.readBytes(inputData));
		}
		// Collects attributes during signing; after output succeeds they are copied into
		// signingResult, if one exists.
		List<AttributesWrapper> attributes = new ArrayList<>();
		try {
			byte[] message = signatureDocument.sign(signingProperties, this, fileName, certificate, attributes);
			inputFile = signatureDocument.getFile();
			// Timestamping happens only for types that isParentThan ranks above PAdES_T, and it
			// works on the already signed file plus the returned signature bytes.
			if (signingProperties.getSignatureType().isParentThan(SignatureType.PAdES_T)) {
				timestampedFile = addTimestamp(inputFile, signingProperties, message);
			}
			File outputFile = timestampedFile != null ? timestampedFile : inputFile;
			// Step 2 brackets writing the output; step 1 brackets the private-key signing in
			// createSignature.
			enterStep(2);
			if (outputData.isURI()) {
				LogDispatcher.log(MessageManager.getMessage(STRINGS[5]));
				// Server storage goes through DataWriter.writeData with the URI itself, while
				// other URIs are treated as local paths and written with writeToFile.
				if (outputData.isServerStorage()) {
					DataWriter.writeData(outputData.getURI(), outputFile);
				} else {
					DataWriter.writeToFile(new File(outputData.getURI().getPath()), outputFile);
				}
				LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(STRINGS[0]),
						ByteUtils.toDisplayString(outputData.getURI())));
			} else {
				try (InputStream inputStream2 = new BufferedInputStream(Files.newInputStream(outputFile.toPath()))) {
					try (OutputStream outputStream = outputData.toStream()) {
						byte[] message2 = new byte[inputStream2.available()];
						inputStream2.read(message2);
						outputStream.write(message2);
					}
				}
			}
			exitStep(2);
			if (this.signingResult != null) {
				this.signingResult.setAttributes(attributes.toArray(new AttributesWrapper[0]));
			}
		} finally {
			// Runs on success and on failure, so temporary signed and timestamped files are
			// removed and the document is cleared even when writing throws.
			if (inputFile != null) {
				inputFile.delete();
			}
			if (timestampedFile != null) {
				timestampedFile.delete();
			}
			if (signatureDocument != null) {
				signatureDocument.clear();
			}
		}
	}

	public byte[] signStream(String path, InputStream temp, org.mozilla.jss.pkix.cert.Certificate signingCertificate,
			List<AttributesWrapper> addedAttributes) throws Exception {
		// The stream is hashed with the configured digest algorithm, and only that digest reaches
		// createSignature, never the content itself.
		return createSignature(path, signingProperties.getPublicProvider().hashMessage(temp, signingProperties.getDigestAlgorithm()),
				signingCertificate, addedAttributes);
	}

	private byte[] createSignature(String path, byte[] toBeSigned,
			org.mozilla.jss.pkix.cert.Certificate signingCertificate, List<AttributesWrapper> addedAttributes)
			throws Exception {
		SET attributes = buildSignedAttributes(toBeSigned, signingProperties.getKeyCertInfo().getCertDecoded(), path);
		// The content info carries no content, so the signature is detached and the signed data
		// travels separately.
		ContentInfo contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(STRINGS[6]), null);
		LogDispatcher.log(MessageManager.getMessage(STRINGS[4]));
		// The signer is identified by the issuer and serial number of signingCertificate, whereas
		// the attributes and the certificate set use the certificate from keyCertInfo.
		org.mozilla.jss.pkcs7.IssuerAndSerialNumber issuerAndSN = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(
				signingCertificate.getInfo().getIssuer(), signingCertificate.getInfo().getSerialNumber());
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				signingProperties.getDigestAlgorithm().b(), new NULL());
		SET certificateSet = new SET();
		certificateSet.addElement(signingProperties.getKeyCertInfo().getCertDecoded());
		SET digestAlgorithmIdSet = new SET();
		digestAlgorithmIdSet.addElement(digestAlgorithmId);
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgorithmId = createDigestAlgorithmId(signingProperties);
		// The value actually signed is the digest of the DER-encoded signed attributes, computed
		// with the same algorithm as the content digest.
		ByteArrayOutputStream certDigestStream = new ByteArrayOutputStream();
		attributes.encode(certDigestStream);
		byte[] digest = signingProperties.getPublicProvider().hashMessage(certDigestStream.toByteArray(),
				signingProperties.getDigestAlgorithm());
		enterStep(1);
		LogDispatcher.log(MessageManager.getMessage(STRINGS[3]));
		SignerInfo signerInfo = Pkcs7Signer.createSignerInfo(issuerAndSN, digestAlgorithmId, digestEncryptionAlgorithmId,
				attributes, signingProperties.getKeyCertInfo().getPrivateProvider().signData(digest,
						signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), this.providerContext));
		LogDispatcher.log(MessageManager.getMessage(STRINGS[8]));
		exitStep(1);
		SET signerInfoSet = new SET();
		signerInfoSet.addElement(signerInfo);
		SignedData signedData = new SignedData(digestAlgorithmIdSet, contentInfo, certificateSet, null, signerInfoSet);
		// The fresh SignedData is checked against its signer info before any bytes are returned.
		verifySignature(signedData, signerInfo);
		contentInfo = new ContentInfo(signedData);
		// Copies the signed attributes into the caller's list, which signInputData later puts on
		// the signing result.
		ASN1Utils.addAttributes(addedAttributes, attributes, signerInfo);
		return ASN1Utils.encode(contentInfo);
	}

	/**
	 * Reopens the signed file as a new document and timestamps the signature bytes, converted with
	 * toText, at the current time.
	 */
	public File addTimestamp(File input, SigningProperties tempSigningProperties, byte[] signatureBytes) throws Exception {
		try (SignatureDocument timestampedDocument = new SignatureDocument(Files.newInputStream(input.toPath()),
				input.getName())) {
			timestampedDocument.timestamp(tempSigningProperties.getKeyCertInfo().getCertDecoded(),
					tempSigningProperties.getLocalStore(), this.providerContext,
					tempSigningProperties.getTimeStampingProperties(),
					timestampedDocument.toText(signatureBytes), new Date(), this.wrapperFactory);
			return timestampedDocument.getFile();
		}
	}

	static {
		// Decodes the string table; every part after the first is preceded by a char holding its length.
		String[] decoded = new String[9];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The first part has a fixed length, and each later length is read from the char that
		// follows the previous part.
		int partLength = 30;
		int position = -1;
		int key = 109;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles with period 7 over the index within the part and is combined
				// with the block key.
				switch (index % 7) {
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 35;
						break;
					case 2:
						mask = 42;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 6;
						break;
					case 5:
						mask = 21;
						break;
					default:
						mask = 119;
						break;
				}
				// XOR with key^mask is its own inverse, so each char is restored by applying the
				// same mask again.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interned so equal strings share one instance.
			decoded[count++] = new String(chars).intern();
			// Moves past the part; if data remains, the char there is the next part's length.
			position += partLength;
			if (position < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			// The second pass ends the loop; after the first pass the block is switched and
			// decoding continues.
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			partLength = 17;
			// Set to -1 because the loop increments position before reading, so the new block
			// starts at index 0 with its own first length and key.
			position = -1;
			key = 8;
			lastBlock = true;
		}
		STRINGS = decoded;
	}

}
