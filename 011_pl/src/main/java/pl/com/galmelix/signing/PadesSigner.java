package pl.com.galmelix.signing;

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
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.engine.CryptoEngine;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;

public class PadesSigner extends DocumentSigner {

	private static final String[] STRINGS;

	static {
		// Decodes the XOR-encoded string table; every following chunk is preceded by its length
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0018';
		int key = 14;
		boolean lastPart = false;
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 21;
					break;
				case 1:
					mask = 6;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 31;
					break;
				case 4:
					mask = 46;
					break;
				case 5:
					mask = 76;
					break;
				default:
					mask = 1;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u000f';
			key = 118;
			lastPart = true;
			position = -1;
		}
		STRINGS = decoded;
	}

	@Override
	public void signFileWithProperties(URI fileUri, URI targetUri, SigningProperties signinProp) throws PasswordException, Exception {
		this.signingProperties = signinProp;
		Log.log(MessageManager.getMessage(STRINGS[3]));
		signFile(fileUri, targetUri);
		Log.log(MessageManager.getMessage(STRINGS[4]));
	}

	@Override
	public void signFile(URI fileUri, URI targetUri) throws PasswordException, Exception {
		TransportSource transportSource = new TransportSource(fileUri);
		UriTransport targetTransport = new UriTransport(targetUri);
		String fileSuffix = ByteUtils.getFileName(fileUri);
		signToStream(transportSource, fileSuffix, targetTransport);
	}

	@Override
	public void signToStream(TransportSource transportSource, String fileSuffix, UriTransport targetTransport) throws PasswordException, Exception {
		MemoryMonitor.setLoggingEnabled(false);
		Log.log(MessageManager.getMessage(STRINGS[1]));
		org.mozilla.jss.pkix.cert.Certificate certDecoded = signingProperties.getKeyCertInfo().getCertDecoded();
		CryptoEngine cryptoEngine = null;
		if (transportSource.hasUri()) {
			try (InputStream is1 = DataReader.openStream(transportSource)) {
				cryptoEngine = new CryptoEngine(is1, transportSource.getPath());
			}
		} else
			cryptoEngine = new CryptoEngine(DataReader.readAll(transportSource));
		File signedFile = null;
		File signedFileWithTimestamp = null;
		List<AttributesWrapper> attributes = new ArrayList<AttributesWrapper>();
		try {
			byte[] timestampNonceBytes = cryptoEngine.sign(signingProperties, this, fileSuffix, certDecoded, attributes);
			signedFile = cryptoEngine.getWorkFile();
			if (signingProperties.getSignatureType().isParentThan(SignatureType.PAdES_T))
				signedFileWithTimestamp = this.addTimestamp(signedFile, signingProperties, timestampNonceBytes);
			File fileToCopy = (signedFileWithTimestamp != null)? signedFileWithTimestamp : signedFile;
			notifyStart(2);
			if (targetTransport.hasUri()) {
				Log.log(MessageManager.getMessage(STRINGS[6]));
				if (targetTransport.isNetworkUri())
					DataWriter.writeData(targetTransport.getUri(), fileToCopy);
				else DataWriter.writeToFile(new File(targetTransport.getUri().getPath()), fileToCopy);
				Log.log(MessageFormat.format(MessageManager.getMessage(STRINGS[8]), ByteUtils.toDisplayString(targetTransport.getUri())));
			} else {
				try (InputStream is = new BufferedInputStream(Files.newInputStream(fileToCopy.toPath()))) {
					try (OutputStream os = targetTransport.openOutputStream()) {
						byte[] bs = new byte[is.available()];
						is.read(bs);
						os.write(bs);
					}
				}
			}
			notifyEnd(2);
			if (signingResult != null) signingResult.setAttributes(attributes.toArray(new AttributesWrapper[0]));
		} finally {
			if (signedFile != null) signedFile.delete();
			if (signedFileWithTimestamp != null) signedFileWithTimestamp.delete();
			if (cryptoEngine != null) cryptoEngine.reset();
		}
	}

	public byte[] createSignature(String fileSuffix, InputStream documentStream, org.mozilla.jss.pkix.cert.Certificate certificate, List<AttributesWrapper> attributes) throws Exception {
		byte[] digest = signingProperties.getPublicProvider().hashMessage(documentStream, signingProperties.getDigestAlgorithm());
		return buildCmsSignature(fileSuffix, digest, certificate, attributes);
	}

	private byte[] buildCmsSignature(String fileSuffix, byte[] digest, org.mozilla.jss.pkix.cert.Certificate certificate, List<AttributesWrapper> attributes) throws Exception {
		// Pades wymaga podpisu odłączonego
		org.mozilla.jss.pkix.cert.Certificate certDecoded = signingProperties.getKeyCertInfo().getCertDecoded();
		SET signedAttributes = buildSignedAttributes(digest, certDecoded, fileSuffix);

		org.mozilla.jss.pkcs7.ContentInfo encapContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(STRINGS[2]), null); // null = detached

		Log.log(MessageManager.getMessage(STRINGS[0]));

		IssuerAndSerialNumber signerIdentifier = new IssuerAndSerialNumber(
				certificate.getInfo().getIssuer(),
				certificate.getInfo().getSerialNumber());

		SET certs = new SET();
		certs.addElement(signingProperties.getKeyCertInfo().getCertDecoded());

		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				signingProperties.getDigestAlgorithm().getOid(),
				new NULL());

		SET digestAlgorithms = new SET();
		digestAlgorithms.addElement(digestAlgId);

		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgId = createDigestAlgorithmId(signingProperties);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		signedAttributes.encode(baos);
		byte[] signedAttrsEncoded = baos.toByteArray();

		byte[] signedAttrsHash = signingProperties.getPublicProvider().hashMessage(signedAttrsEncoded, signingProperties.getDigestAlgorithm());

		notifyStart(1);
		Log.log(MessageManager.getMessage(STRINGS[7]));
		SignerInfo signerInfo = buildSignerInfo(signerIdentifier, digestAlgId, signatureAlgId, signedAttributes,
				signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedAttrsHash,
						signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), passwordContainer
				)
		);
		Log.log(MessageManager.getMessage(STRINGS[5]));
		notifyEnd(1);

		SET signerInfos = new SET();
		signerInfos.addElement(signerInfo);

		SignedData signedData = new SignedData(
				digestAlgorithms,
				encapContentInfo,
				certs,
				null,
				signerInfos
		);

		processSignature(signedData, signerInfo);

		org.mozilla.jss.pkcs7.ContentInfo signedDataWrapped = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
		attributes.addAll(java.util.Arrays.asList(CertificateUtils.getAttributes(signedAttributes)));
		return ASN1Utils.encode(signedDataWrapped);
	}

	public File addTimestamp(File file, SigningProperties signingProperties, byte[] signatureBytes) throws Exception {
		try (CryptoEngine engine = new CryptoEngine(Files.newInputStream(file.toPath()), file.getName())) {
			engine.stampDocument(
					signingProperties.getKeyCertInfo().getCertDecoded(),
					signingProperties.getLocalStore(),
					passwordContainer,
					signingProperties.getTimeStampingProperties(),
					engine.encode(signatureBytes),
					new Date(),
					certificateInfoWrapperFactory
			);
			return engine.getWorkFile();
		}
	}
}
