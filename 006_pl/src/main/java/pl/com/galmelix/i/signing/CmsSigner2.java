/*
 * Adds one more signer to an existing CMS SignedData structure and writes the re-encoded result.
 * signByUri wraps the URIs and calls signDocument, passing the destination as both the CMS to read
 * and the place to write. signDocument decodes the CMS and takes the digest algorithm and
 * messageDigest attribute from the first SignerInfo. If the original document is given, it checks
 * that digest against the document. It then signs fresh signed attributes carrying the same
 * digest, appends a new SignerInfo and the signer certificate, and encodes the ContentInfo to the
 * output.
 */
package pl.com.galmelix.i.signing;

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
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.timestamp.CmsHelper;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.transport.TransportSource;

public class CmsSigner2 extends DocumentSigner {

	/**
	 * Strings filled once by the static block; signDocument uses them as message keys for
	 * MessageManager and as object identifier strings.
	 */
	private static final String[] TEXTS;

	// Decodes the string table used for messages and object identifiers
	static {
		String[] decoded = new String[17];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0014';
		int position = -1;
		outer: while (true) {
			int key = 90;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int seed = key;
				int checkEnd;
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int seedCopy = seed;
						limit = limitCopy;
						if (limitCopy <= charIndex) {
							String text = new String(buffer).intern();
							int limitAtEnd = limit;
							switch (currentMode) {
								case 0:
									decoded[count++] = text;
									// The character right after each chunk holds the length of the
									// next chunk, so position moves past the chunk and then reads
									// that length.
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									TEXTS = decoded;
									break outer;
								default:
									decoded[count++] = text;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue outer;
									}
									encoded = "";
									encodedLength = ""
											.length();
									chunkLength = '\u001c';
									position = -1;
									break;
							}
							key = 14;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							mode = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int xorSeed = seed;
					char[] target = buffer;
					int targetIndex = charIndex;
					while (true) {
						char[] output = target;
						int outputIndex = targetIndex;
						int seedValue = xorSeed;
						char current = target[targetIndex];
						int mask;
						switch (charIndex % 7) {
							case 0:
								mask = 5;
								break;
							case 1:
								mask = 45;
								break;
							case 2:
								mask = 39;
								break;
							case 3:
								mask = 68;
								break;
							case 4:
								mask = 119;
								break;
							case 5:
								mask = 123;
								break;
							default:
								mask = 118;
								break;
						}
						// Each character is XORed with the current key combined with a mask picked
						// by its index modulo 7.
						output[outputIndex] = (char) (current ^ (seedValue ^ mask));
						charIndex++;
						if (seed != 0) {
							checkEnd = 1;
							break;
						}
						xorSeed = seed;
						target = buffer;
						targetIndex = seed;
					}
				}
			}
		}
	}

	public CmsSigner2() {
	}

	/**
	 * The existing CMS is read from destinationFile and the result is written back to the same
	 * URI, so that file must already hold a SignedData.
	 */
	public void signByUri(URI documentToSign, URI destinationFile, SigningProperties signingProperties) throws PasswordException, Exception {
    	
    	TransportSource outputBuffer = new TransportSource(destinationFile);
    	TransportSource inputBuffer = null;
    	
    	// A null document leaves inputBuffer null, which makes signDocument skip its digest
    	// comparison.
    	if (documentToSign != null) {
    		inputBuffer = new TransportSource(documentToSign);
    	}
    	
    	UriTransport documentDestination = new UriTransport(destinationFile);
    	
		signDocument(inputBuffer, outputBuffer, documentDestination, 
				signingProperties);
	}
	
	/**
	 * cmsBuffer is the CMS being extended and inputBuffer the optional signed document;
	 * outputBuffer receives the re-encoded ContentInfo.
	 */
	public void signDocument(TransportSource inputBuffer, TransportSource cmsBuffer, UriTransport outputBuffer, SigningProperties signingProperties) throws PasswordException, Exception {

		Log.log(MessageManager.getMessage(TEXTS[5]));
		
		// Stored in the inherited field before any other step runs.
		this.signingProperties = signingProperties; 
		
		InputStream cmsInputStream 			= null;
		String contentType 					= null;
		byte[] messageDigest 				= null;
		SupportedDigestAlgorithm digestAlgorithm = null;
		byte[] calculatedDigestValue 		= null;
		org.mozilla.jss.pkcs7.ContentInfo contentInfo 		= null;
		SET signerInfoSet 					= null;
		SET authenticatedAttributes 			= null;
		SignerInfo signerInfo 						= null;
		OBJECT_IDENTIFIER messageDigestOid 				= new OBJECT_IDENTIFIER(TEXTS[0]);
		OBJECT_IDENTIFIER contentTypeOid 				= new OBJECT_IDENTIFIER(TEXTS[15]);
		byte[] signatureValue 				= null;
		SET unauthenticatedAttributes 		= null;
		SignerInfo newSignerInfo 					= null;
		SignedData signedData 				= null;
		
		Log.log(MessageManager.getMessage(TEXTS[3]));
		
		// The stream is closed in finally and close errors are swallowed, so a decode failure
		// still reaches the caller.
		try {
			cmsInputStream = DataReader.openStream(cmsBuffer);
			Log.log(MessageManager.getMessage(TEXTS[10]));

			contentInfo = (org.mozilla.jss.pkcs7.ContentInfo) 
				org.mozilla.jss.pkcs7.ContentInfo.getTemplate().decode(
						cmsInputStream);

		} finally {
			if (cmsInputStream != null) {
				try {
					cmsInputStream.close();
				} catch (Exception e) {}
			}

		}

		// The cast assumes the ContentInfo wraps SignedData; other content types fail here with a
		// ClassCastException.
		signedData = (SignedData) contentInfo.getInterpretedContent();
		
		Log.log(MessageManager.getMessage(TEXTS[4]));
			
		Log.log(MessageManager.getMessage(TEXTS[6]));
			
		// The new signer is identified by the issuer and serial number of its own certificate.
		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(
				signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getIssuer(),
				signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSerialNumber());

		// The signer certificate is added without checking whether the set already contains it.
		signedData.getCertificates().addElement(signingProperties.getKeyCertInfo().getCertDecoded());
		
		signerInfoSet = signedData.getSignerInfos();
		// Only the first existing SignerInfo is read, and its digest algorithm is reused so the
		// new signer states the same algorithm as the digest it copies; an empty set fails here.
		signerInfo = (SignerInfo) signerInfoSet.elementAt(0);
		digestAlgorithm = SupportedDigestAlgorithm.fromOid(signerInfo.getDigestAlgorithm().toOID());
		
		Log.log(MessageManager.getMessage(TEXTS[16]));

		// If several attributes share a type, the last one seen wins, because each match
		// overwrites the earlier value.
		for (int attributeIndex = 0;
			 attributeIndex < signerInfo.getAuthenticatedAttributes().size();
			 attributeIndex++) {
			
			org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) signerInfo.getAuthenticatedAttributes().elementAt(attributeIndex);
			
			if (attribute.getType().equals(messageDigestOid)) {
				// The attribute value is re-encoded to DER and decoded again as an OCTET_STRING to
				// reach the raw digest bytes.
				org.mozilla.jss.asn1.ASN1Value attributeData = 
		           attribute.getValues().elementAt(0);

		        ByteArrayOutputStream rawData = new ByteArrayOutputStream();
		        attributeData.encode(rawData);
		        rawData.close();

		        OCTET_STRING openTypeValue = (OCTET_STRING) 
		            org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(),
		                    rawData.toByteArray());
		        messageDigest = openTypeValue.toByteArray();
			} else if (attribute.getType().equals(contentTypeOid)) {
				SET attributeData = 
		           attribute.getValues();
		        ByteArrayOutputStream rawData = new ByteArrayOutputStream();
		        attributeData.elementAt(0).encode(rawData);
		        rawData.close();

		        OCTET_STRING openTypeValue = (OCTET_STRING) 
		            org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(),
		                    rawData.toByteArray());
		        contentType = new String(openTypeValue.toByteArray());
			}
		}
			
		// Without a messageDigest attribute there is nothing to countersign over, so the method
		// stops before any signing.
		if (messageDigest == null) {
			throw new Exception(MessageManager.getMessage(TEXTS[13]));
		}
			 
		// For example, if the first signer used SHA-256, the document is hashed with SHA-256 and
		// the result must equal the copied messageDigest byte for byte.
		if (inputBuffer != null) {
			calculatedDigestValue = DataReader.computeDigest(inputBuffer, digestAlgorithm);
			
			if (!ByteUtils.areEqual(messageDigest, calculatedDigestValue)) {
				throw new Exception(MessageManager.getMessage(TEXTS[2]));
			}
		}
		
		Log.log(MessageManager.getMessage(TEXTS[7]));

		// The new signed attributes reuse the existing digest, so the new signature covers the
		// same content without the content being read again.
		authenticatedAttributes = buildSignedAttributes(messageDigest,
				signingProperties.getKeyCertInfo().getCertDecoded(),
				contentType);

		ByteArrayOutputStream authenticatedAttributesOutputSteam = new ByteArrayOutputStream();
		authenticatedAttributes.encode(authenticatedAttributesOutputSteam);
		// The DER encoding of the whole attribute SET is hashed, and that hash is what the private
		// key signs.
		byte[] authenticatedAttributesToDigest = signingProperties.getPublicProvider().hashMessage(authenticatedAttributesOutputSteam.toByteArray(), 
				signingProperties.getDigestAlgorithm());
		
		// notifyStart and notifyEnd with 1 bracket the signing step; with 2 they bracket writing
		// the output.
		notifyStart(1);
		
		Log.log(MessageManager.getMessage(TEXTS[12]));

		// The private provider signs the precomputed hash, using the inherited passwordContainer
		// to unlock the key.
		signatureValue = signingProperties.getKeyCertInfo().getPrivateProvider().signData(
				authenticatedAttributesToDigest, 
				signingProperties.getDigestAlgorithm(),
				signingProperties.getKeyCertInfo(),
				passwordContainer);
		
		Log.log(MessageManager.getMessage(TEXTS[8]));
		
		notifyEnd(1);
		
		// The new signer carries no unsigned attributes, only an empty SET.
		unauthenticatedAttributes = new SET();

		// Version 1 with issuer-and-serial identification; the signature algorithm is the OID in
		// TEXTS[14] with NULL parameters.
		newSignerInfo =
	            CmsHelper.newSignerInfo(
	              new INTEGER(1L),
	              issuerAndSerialNumber,
	              new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
	                      digestAlgorithm.getOid(), new NULL()),
	               authenticatedAttributes,
	               new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
	                      new OBJECT_IDENTIFIER(TEXTS[14]), new NULL()),
	               signatureValue,
	               unauthenticatedAttributes);

		// processSignature receives the new SignerInfo before it is added to the signer set.
		processSignature(signedData, newSignerInfo);
		
		// The new signer goes after the existing ones in the set taken from signedData earlier.
		signerInfoSet.addElement(newSignerInfo);
		
		// signingResult is optional; when present it receives the attributes that were signed.
		if (signingResult != null) {
			signingResult.setAttributes(
				CertificateUtils.getAttributes(
					authenticatedAttributes));
		}

		org.mozilla.jss.pkcs7.ContentInfo newContentInfo = 
							new org.mozilla.jss.pkcs7.ContentInfo(signedData);

		notifyStart(2);
		
		OutputStream resultStream;
		
		// In this branch an encoding error is only printed, and the stream is still closed and the
		// target logged afterwards.
		if (outputBuffer.hasUri()) {
			
			Log.log(MessageManager.getMessage(TEXTS[1]));
			
			resultStream = outputBuffer.openOutputStream();
			
			try {
				newContentInfo.encode(resultStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// For a network URI the encoded content is sent again through DataWriter before the
			// stream is closed.
			if (outputBuffer.isNetworkUri()) {
				DataWriter.writeData(outputBuffer.getUri(), 
					outputBuffer.getContent());
			}
	
			resultStream.close();
			
			String message = MessageFormat.format(
					MessageManager.getMessage(TEXTS[9]), 
					ByteUtils.toDisplayString(outputBuffer.getUri()));
			Log.log(message);
		} else {
			// Without a URI the encoding goes straight to the opened stream, and any encoding
			// error propagates to the caller.
			newContentInfo.encode(outputBuffer.openOutputStream());
		}
		
		notifyEnd(2);
		Log.log(MessageManager.getMessage(TEXTS[11]));
	}
}
