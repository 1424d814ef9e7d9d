package pl.com.galmelix.i.signing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.u;
import org.mozilla.jss.c.w;

import pl.com.galmelix.asn.Asn1Decoder;
import pl.com.galmelix.codec.SignerIdentifier;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.ProgressLog;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;

public class CmsSigner2 extends CmsSigner {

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

	public void signByUri(URI documentToSign, URI destinationFile, SigningProperties signingProperties) throws PasswordException, Exception {
    	
    	ResourceSource outputBuffer = new ResourceSource(destinationFile);
    	ResourceSource inputBuffer = null;
    	
    	if (documentToSign != null) {
    		inputBuffer = new ResourceSource(documentToSign);
    	}
    	
    	ResourceBuffer documentDestination = new ResourceBuffer(destinationFile);
    	
		signDocument(inputBuffer, outputBuffer, documentDestination, 
				signingProperties);
	}
	
	public void signDocument(ResourceSource inputBuffer, ResourceSource cmsBuffer, ResourceBuffer outputBuffer, SigningProperties signingProperties) throws PasswordException, Exception {

		ProgressLog.log(MessageManager.getMessage(TEXTS[5]));
		
		this.signingProperties = signingProperties; 
		
		InputStream cmsInputStream 			= null;
		String contentType 					= null;
		byte[] messageDigest 				= null;
		SupportedDigestAlgorithm digestAlgorithm = null;
		byte[] calculatedDigestValue 		= null;
		org.mozilla.jss.c.c contentInfo 		= null;
		ac signerInfoSet 					= null;
		ac authenticatedAttributes 			= null;
		w signerInfo 						= null;
		T messageDigestOid 				= new T(TEXTS[0]);
		T contentTypeOid 				= new T(TEXTS[15]);
		byte[] signatureValue 				= null;
		ac unauthenticatedAttributes 		= null;
		w newSignerInfo 					= null;
		u signedData 				= null;
		
		ProgressLog.log(MessageManager.getMessage(TEXTS[3]));
		
		try {
			cmsInputStream = DataReader.openStream(cmsBuffer);
			ProgressLog.log(MessageManager.getMessage(TEXTS[10]));

			contentInfo = (org.mozilla.jss.c.c) 
				org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.g(), 
						cmsInputStream);

		} finally {
			if (cmsInputStream != null) {
				try {
					cmsInputStream.close();
				} catch (Exception e) {}
			}

		}

		signedData = (u) contentInfo.d();
		
		ProgressLog.log(MessageManager.getMessage(TEXTS[4]));
			
		ProgressLog.log(MessageManager.getMessage(TEXTS[6]));
			
		o issuerAndSerialNumber = new o(
				signingProperties.getKeyCertInfo().getCertDecoded().e().d(),
				signingProperties.getKeyCertInfo().getCertDecoded().e().b());

		signedData.e().a(signingProperties.getKeyCertInfo().getCertDecoded());
		
		signerInfoSet = signedData.i();
		signerInfo = (w) signerInfoSet.a(0);
		digestAlgorithm = SupportedDigestAlgorithm.fromOid(signerInfo.f().a());
		
		ProgressLog.log(MessageManager.getMessage(TEXTS[16]));

		for (int attributeIndex = 0;
			 attributeIndex < signerInfo.h().a_4();
			 attributeIndex++) {
			
			org.mozilla.jss.c.a attribute = (org.mozilla.jss.c.a) signerInfo.h().a(attributeIndex);
			
			if (attribute.a_4().equals(messageDigestOid)) {
				org.mozilla.jss.asn1.j attributeData = 
		           attribute.b().a(0);

		        ByteArrayOutputStream rawData = new ByteArrayOutputStream();
		        attributeData.a(rawData);
		        rawData.close();

		        V openTypeValue = (V) 
		            org.mozilla.jss.asn1.i.a(V.d(),
		                    rawData.toByteArray());
		        messageDigest = openTypeValue.a_4();
			} else if (attribute.a_4().equals(contentTypeOid)) {
				ac attributeData = 
		           attribute.b();
		        ByteArrayOutputStream rawData = new ByteArrayOutputStream();
		        attributeData.a(0).a(rawData);
		        rawData.close();

		        V openTypeValue = (V) 
		            org.mozilla.jss.asn1.i.a(V.d(),
		                    rawData.toByteArray());
		        contentType = new String(openTypeValue.a_4());
			}
		}
			
		if (messageDigest == null) {
			throw new Exception(MessageManager.getMessage(TEXTS[13]));
		}
			 
		if (inputBuffer != null) {
			calculatedDigestValue = DataReader.digest(inputBuffer, digestAlgorithm, null);
			
			if (!ByteUtils.areEqual(messageDigest, calculatedDigestValue)) {
				throw new Exception(MessageManager.getMessage(TEXTS[2]));
			}
		}
		
		ProgressLog.log(MessageManager.getMessage(TEXTS[7]));

		authenticatedAttributes = buildSignedAttributes(messageDigest,
				signingProperties.getKeyCertInfo().getCertDecoded(),
				contentType);

		ByteArrayOutputStream authenticatedAttributesOutputSteam = new ByteArrayOutputStream();
		authenticatedAttributes.a(authenticatedAttributesOutputSteam);
		byte[] authenticatedAttributesToDigest = signingProperties.getPublicProvider().hashMessage(authenticatedAttributesOutputSteam.toByteArray(), 
				signingProperties.getDigestAlgorithm());
		
		startStep(1);
		
		ProgressLog.log(MessageManager.getMessage(TEXTS[12]));

		signatureValue = signingProperties.getKeyCertInfo().getPrivateProvider().signData(
				authenticatedAttributesToDigest, 
				signingProperties.getDigestAlgorithm(),
				signingProperties.getKeyCertInfo(),
				passwordHandler);
		
		ProgressLog.log(MessageManager.getMessage(TEXTS[8]));
		
		endStep(1);
		
		unauthenticatedAttributes = new ac();

		newSignerInfo =
	            new w(
	              new ay(1L),
	              new SignerIdentifier(issuerAndSerialNumber),
	              new org.mozilla.jss.d.c.d(
	                      digestAlgorithm.getIdentifier(), new R()),
	               authenticatedAttributes,
	               new org.mozilla.jss.d.c.d(
	                      new T(TEXTS[14]), new R()),
	               signatureValue,
	               unauthenticatedAttributes);

		verifySignature(signedData, newSignerInfo);
		
		signerInfoSet.a(newSignerInfo);
		
		if (resultWrapper != null) {
			resultWrapper.setAttributes(
				Asn1Decoder.decodeAttributes(
					authenticatedAttributes, signerInfo));
		}

		org.mozilla.jss.c.c newContentInfo = 
							new org.mozilla.jss.c.c(signedData);

		startStep(2);
		
		OutputStream resultStream;
		
		if (outputBuffer.isStreamMode()) {
			
			ProgressLog.log(MessageManager.getMessage(TEXTS[1]));
			
			resultStream = outputBuffer.getOutputStream();
			
			try {
				newContentInfo.a(resultStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (outputBuffer.needsCopy()) {
				DataWriter.writeData(outputBuffer.getContent(), 
					outputBuffer.getDestination());
			}
	
			resultStream.close();
			
			String message = MessageFormat.format(
					MessageManager.getMessage(TEXTS[9]), 
					ByteUtils.toDisplayString(outputBuffer.getContent()));
			ProgressLog.log(message);
		} else {
			newContentInfo.a(outputBuffer.getOutputStream());
		}
		
		endStep(2);
		ProgressLog.log(MessageManager.getMessage(TEXTS[11]));
	}
}
