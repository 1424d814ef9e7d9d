/*
 * Adds one more signer to a PKCS#7 signed message that already holds at least one signer. It
 * reuses the first signer's declared content digest instead of hashing the content again. signUris
 * wraps the URIs in transport resources and delegates to signStreams. signStreams decodes the
 * existing message from the result resource, optionally checks the digest against the source
 * content, signs newly built attributes through the providers in the signing properties, appends
 * the new SignerInfo and writes the re-encoded message. Progress is reported as phase 1 for
 * signing and phase 2 for writing.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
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

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.timestamp.CmsHelper;

/**
 * Adds a signer to an existing ASN.1 signed message.
 */
public class AsnSigner extends CmsSigner {

	/**
	 * Texts looked up by position, used as message keys and object identifier strings; their index
	 * order is fixed by the decoding loop below.
	 */
	private static final String[] STRINGS;

	static {
		// the texts are stored encoded, each piece prefixed by its length
		final int[] mask = { 123, 98, 58, 99, 123, 106, 101 };
		// Seventeen slots match the highest index used (16); more decoded pieces than that would
		// overflow the array.
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int pieceLength = '$';
		int key = 30;
		boolean lastBlock = false;
		int position = 0;
		while (true) {
			char[] chars = data.substring(position, position + pieceLength).toCharArray();
			int index = 0;
			do {
				// Each character is XORed with the current key combined with a mask entry picked
				// by position modulo 7, so the mask repeats every seven characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += pieceLength;
			// The character after a piece gives the next piece's length; when the first block runs
			// out, decoding switches once to a second block with its own first length and key, and
			// stops after that block.
			if (position < data.length()) {
				pieceLength = data.charAt(position);
				position++;
			} else if (!lastBlock) {
				data = "";
				pieceLength = '\u001d';
				key = 5;
				lastBlock = true;
				position = 0;
			} else {
				break;
			}
		}
		STRINGS = decoded;
	}

	/**
	 * {@inheritDoc}
	 */
	public void signUris(final URI srcUri, final URI resultUri, final SigningProperties signingProperties)
			throws PasswordException, Exception {
		// The result URI is required because it both holds the existing message and receives the
		// output; a null source URI skips the content digest check.
		final TransportResource resultDataSource = new TransportResource(resultUri);
		TransportResource srcDataSource = null;
		if (srcUri != null) {
			srcDataSource = new TransportResource(srcUri);
		}
		signStreams(srcDataSource, resultDataSource, new OutputData(resultUri), signingProperties);
	}

	/**
	 * {@inheritDoc}
	 */
	public void signStreams(final TransportResource srcDataStream, final TransportResource resultDataStream,
			final OutputData resultStreamResult, final SigningProperties signingProperties)
			throws PasswordException, Exception {
		Log.log(MessageManager.getMessage(STRINGS[16]));
		this.signingProperties = signingProperties;
		InputStream srcInputStream = null;
		org.mozilla.jss.pkcs7.ContentInfo signedMessage;

		OBJECT_IDENTIFIER oid_MessageDigest = new OBJECT_IDENTIFIER(STRINGS[11]);
		OBJECT_IDENTIFIER oid_ContentType = new OBJECT_IDENTIFIER(STRINGS[6]);

		Log.log(MessageManager.getMessage(STRINGS[4]));
		try {
			// The existing signed message is read from the result resource, not the source; the
			// source serves only the optional digest check further down.
			srcInputStream = DataReader.openStream(resultDataStream);
			Log.log(MessageManager.getMessage(STRINGS[10]));
			signedMessage = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.pkcs7.ContentInfo
					.getTemplate().decode(srcInputStream);
		} finally {
			// Closing in finally releases the stream even when decoding throws.
			if (srcInputStream != null) {
				try {
					srcInputStream.close();
				} catch (Exception e) {
					// a failure on close is ignored
				}
			}
		}
		SignedData signedData = (SignedData) signedMessage.getInterpretedContent();
		Log.log(MessageManager.getMessage(STRINGS[13]));

		Log.log(MessageManager.getMessage(STRINGS[1]));

		// set `signer certificate`
		IssuerAndSerialNumber certName = new IssuerAndSerialNumber(signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getIssuer(), signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSerialNumber());
		// The signer certificate is added to the message's certificate set so it can be found by
		// the issuer and serial number held in certName.
		signedData.getCertificates().addElement(signingProperties.getKeyCertInfo().getCertDecoded());

		// get the signer info
		SET signerInfos = signedData.getSignerInfos();
		// Only the first existing signer is consulted, so the message must already hold at least
		// one SignerInfo that has authenticated attributes.
		SignerInfo sigInfo = (SignerInfo) signerInfos.elementAt(0);

		// get the digest algorithm from the signerInfo
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(sigInfo.getDigestAlgorithm().toOID());

		// get the signed attributes
		byte[] messageDigest = null;
		String signedMessageContentType = null;

		Log.log(MessageManager.getMessage(STRINGS[15]));
		for (int i = 0; i < sigInfo.getAuthenticatedAttributes().size(); i++) {
			// for each attribute
			org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) sigInfo.getAuthenticatedAttributes().elementAt(i);

			// Each value is re-encoded and decoded with the OCTET_STRING template to turn the
			// generic ASN1Value into a typed one; only the first value is read, and if an
			// attribute type repeats, the last match wins.
			if (attr.getType().equals(oid_MessageDigest)) {
				// it's the digest
				org.mozilla.jss.asn1.ASN1Value afterContentDigest = attr.getValues().elementAt(0);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				afterContentDigest.encode(out);
				out.close();
				OCTET_STRING afterContentDigest_ = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util
						.decode(OCTET_STRING.getTemplate(),
								out.toByteArray());
				messageDigest = afterContentDigest_.toByteArray();
			} else if (attr.getType().equals(oid_ContentType)) {
				// get signed message content type
				org.mozilla.jss.asn1.ASN1Value contentTypeValue = attr.getValues().elementAt(0);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				contentTypeValue.encode(out);
				out.close();
				OCTET_STRING v = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util
						.decode(OCTET_STRING.getTemplate(),
								out.toByteArray());
				signedMessageContentType = new String(v.toByteArray());
			}
		}
		// Without the declared digest the new signed attributes cannot be built, so signing stops
		// here.
		if (messageDigest == null) {
			throw new Exception(MessageManager.getMessage(STRINGS[2]));
		}

		// compute the content digest
		if (srcDataStream != null) {
			// The source content is hashed with the algorithm the first signer declared, and the
			// result must equal the declared digest byte for byte.
			byte[] finalDigest = DataReader.computeDigest(srcDataStream, digestAlgorithm);

			// compare the declared digest with the content digest
			if (!ByteUtils.areEqual(messageDigest, finalDigest)) {
				throw new Exception(MessageManager.getMessage(STRINGS[12]));
			}
		}
		Log.log(MessageManager.getMessage(STRINGS[0]));

		// build the signed attributes
		SET signedAttributes = buildSignedAttributes(messageDigest, signingProperties.getKeyCertInfo().getCertDecoded(), signedMessageContentType);

		// create the content to sign
		ByteArrayOutputStream contentBytes = new ByteArrayOutputStream();
		// The encoding of the attribute SET is what gets hashed and signed, not the content
		// itself.
		signedAttributes.encode(contentBytes);

		// hash the content to sign
		byte[] digest = signingProperties.getPublicProvider().hashMessage(contentBytes.toByteArray(),
				signingProperties.getDigestAlgorithm());

		notifyStart(1);

		// sign the content
		Log.log(MessageManager.getMessage(STRINGS[9]));
		// The private provider signs the precomputed digest, using passwordContainer, which comes
		// from the parent class.
		byte[] signature = signingProperties
				.getKeyCertInfo().getPrivateProvider().signData(digest,
						signingProperties.getDigestAlgorithm(),
						signingProperties.getKeyCertInfo(), passwordContainer);
		Log.log(MessageManager.getMessage(STRINGS[5]));

		notifyEnd(1);

		// build the new signer info
		SET signedAttributesNew = new SET();
		// The new SignerInfo has version 1, is identified by issuer and serial number, declares
		// the first signer's digest algorithm and carries an empty unsigned attribute set.
		SignerInfo sigInfoNew = CmsHelper.newSignerInfo(new INTEGER(1L), 
				certName, new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				digestAlgorithm.getOid(),
				new NULL()), signedAttributes, new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(
						STRINGS[7]),
				new NULL()), signature,
				signedAttributesNew);

		// processSignature sees the new SignerInfo before it is added to signerInfos.
		processSignature(signedData, sigInfoNew);

		signerInfos.addElement(sigInfoNew);

		// update the attributes
		if (signingResult != null)
			signingResult.setAttributes(CertificateUtils.getAttributes(signedAttributes));

		// make it a contentInfo
		org.mozilla.jss.pkcs7.ContentInfo newContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData);

		// write it out
		notifyStart(2);
		// A non-URI target gets the encoding directly; a URI target also gets its buffered bytes
		// sent through DataWriter when server storage is set, before the stream is closed.
		if (!resultStreamResult.isURI()) {
			newContentInfo.encode(resultStreamResult.toStream());
		} else {
			Log.log(MessageManager.getMessage(STRINGS[14]));
			OutputStream out = resultStreamResult.toStream();
			try {
				newContentInfo.encode(out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (resultStreamResult.isServerStorage()) {
				DataWriter.writeData(resultStreamResult
						.getURI(), resultStreamResult.toBytes());
			}
			out.close();

			String messageFmt = MessageFormat.format(MessageManager
					.getMessage(STRINGS[3]), ByteUtils.toDisplayString(resultStreamResult.getURI()));
			Log.log(messageFmt);
		}

		// Closes progress phase 2, opened just before encoding.
		notifyEnd(2);

		Log.log(MessageManager
						.getMessage(STRINGS[8]));
	}
}
