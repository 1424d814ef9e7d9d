/*
 * Adds a counter-signature to an existing CMS SignedData and writes the result back out.
 * signTransport parses a ContentInfo from the input, picks the signer selected by the
 * counter-signature id and calls digestSignature. That method hashes the signer's encrypted
 * digest, builds a new SignerInfo over the hash and attaches it as an unauthenticated attribute of
 * that signer. The signing certificate is then added, the result verified and re-encoded to the
 * output; digestSignature reads the signingProperties field, which signTransport sets first.
 */
package pl.com.galmelix.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.AttributeReader;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.ResourceTransport;

public class CmsSigner2 extends CmsSigner {
	
	/**
	 * Filled once by the static block; most entries are message keys for MessageManager, while
	 * entries 5 and 7 are used as attribute-type OID strings.
	 */
	private static final String[] messages;

	// Decodes the message keys
	static {
		// Room for eight entries; count is the next free slot as parts are stored.
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = 21;
		int pos = -1;
		decode:
		while (true) {
			int key = 98;
			pos++;
			// Each part is preceded by one character giving its length, which is read into
			// partLength before pos moves past it.
			String part = data.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 26;
							break;
						case 1:
							mask = 83;
							break;
						case 2:
							mask = 88;
							break;
						case 3:
							mask = 73;
							break;
						case 4:
							mask = 24;
							break;
						case 5:
							mask = 97;
							break;
						default:
							mask = 51;
							break;
					}
					// Each character is XORed with the key combined with one of seven masks picked
					// by its position modulo 7.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				if (stage == 0) {
					decoded[count++] = value;
					if ((pos += partLength) < dataLength) {
						partLength = data.charAt(pos);
					} else {
						break decode;
					}
				} else {
					decoded[count++] = value;
					if ((pos += partLength) < dataLength) {
						partLength = data.charAt(pos);
						continue decode;
					}
					data = "";
					dataLength = "".length();
					partLength = 24;
					pos = -1;
				}
				key = 61;
				pos++;
				part = data.substring(pos, pos + partLength);
				stage = 0;
			}
		}
		messages = decoded;
	}
 
	/**
	 * Returns the new counter-signer SignerInfo, or null if hashing, building or attribute
	 * handling throws anything.
	 */
	SignerInfo digestSignature(SignerInfo signer) {
		try {
			byte[] signature = signer.getEncryptedDigest();
			SignerInfo counterSigner = buildSignedData(signingProperties.getPublicProvider().hashMessage(signature, signingProperties.getDigestAlgorithm()), null);
			
			SET attributes = signer.getUnauthenticatedAttributes();
			int index = 0;
			boolean found = false;
			
			// The loop does not stop at the first match, so every attribute of the matching type
			// receives the counter signer.
			for(; index < attributes.size(); index++) {
				org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) attributes.elementAt(index);
				if (attribute.getType().equals(new OBJECT_IDENTIFIER(messages[7]))) {
					attribute.getValues().addElement(counterSigner);
					found = true;
				}
			}
			
			// With no matching attribute, a new one of type messages[5] is created holding just
			// the counter signer.
			if (!found) {
				SET values = new SET();
				values.addElement(counterSigner);
				attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[5]), values));
			}
			return counterSigner;	
		} catch (ProviderException e) {
		} catch (Exception e) {
		}
		// signTransport passes this null on to verifySignature without checking it.
		return null;
	}
	
	public void signTransport(Resource input, ResourceTransport output, SigningProperties signingProperties) throws PasswordException, Exception {
		LogDispatcher.log(MessageManager.getMessage(messages[3]));
		this.signingProperties = signingProperties;
		
		// Extract data from input
		LogDispatcher.log(MessageManager.getMessage(messages[4]));
		InputStream is = null;
		SignedData ctx = null;
		org.mozilla.jss.pkcs7.ContentInfo ci = null;
		try {
			is = DataReader.openStream(input);
			ci = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.a(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), is);
		} finally {
			// If openStream failed, is is still null; the exception from close is swallowed so the
			// original one propagates.
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		// The cast requires the parsed content to be SignedData, otherwise a ClassCastException is
		// thrown.
		ctx = (SignedData) ci.getInterpretedContent();
		
		LogDispatcher.log(MessageManager.getMessage(messages[0]));
		LogDispatcher.log(MessageManager.getMessage(messages[6]));
		// Extract counter signature and digest it
		SignerInfo signer = findSignerInfo(ctx, signingProperties.getCounterSignatureSigId());
		SignerInfo signerInfo = digestSignature(signer);
 
		// Add signer certificate
		SET certificates = ctx.getCertificates();
		// The certificate is added before verifySignature runs on the modified structure.
		certificates.addElement(signingProperties.getKeyCertInfo().getCertDecoded());
		
		verifySignature(ctx, signerInfo);
		
		// Pass the signer's attributes to the result
		SigningResultWrapper result = signingResult;
		if (result != null) {
			// Attributes come from the original signer's authenticated attributes, not from the
			// counter signer.
			signingResult.setAttributes(AttributeReader.readAttributes(signer.getAuthenticatedAttributes(), signer));
		}

		// The modified SignedData is wrapped in a fresh ContentInfo so it can be encoded as a
		// whole.
		org.mozilla.jss.pkcs7.ContentInfo cis = new org.mozilla.jss.pkcs7.ContentInfo(ctx);
		
		// Output data
		startStage(2);
		// On a direct stream, encoding errors are only printed, buffered data is written to the
		// URI before the stream closes, and the URI is logged; otherwise encoding errors propagate
		// and the stream is left open here.
		if (output.isDirectStream()) {
			LogDispatcher.log(MessageManager.getMessage(messages[1]));
			OutputStream os = output.getOutputStream();
			try {
				cis.encode(os);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (output.isBuffered()) {
				DataWriter.writeData(output.getUri(), output.getBufferedData());
			}
			os.close();
			LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(messages[2]), ByteUtils.toDisplayString(output.getUri())));
		} else {
			cis.encode(output.getOutputStream());
		}
		finishStage(2);
	}
	
	/**
	 * Wraps both URIs in transport objects and delegates to signTransport.
	 */
	public void signUris(URI input, URI output, SigningProperties signingProperties) throws PasswordException, Exception {
		this.signTransport(new Resource(input), new ResourceTransport(output), signingProperties);
	}
}
