/*
 * Countersigns a PKCS#7 signed-data document. It reads and decodes the input, picks one signer by
 * the configured countersignature id and hashes that signer's encrypted digest. It then wraps the
 * hash in a new SignerInfo, stores it in the signer's unauthenticated attributes, adds the signing
 * certificate and re-encodes the result to the output. The URI overload only wraps its arguments,
 * and attribute types and log message keys come from a table filled once in the static
 * initializer.
 */
package pl.com.galmelix.verification;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;

public class CounterSigner extends CmsSigner {

	/**
	 * Entries 0 and 4 serve as attribute type identifiers and the rest as MessageManager keys.
	 */
	private static final String[] messages2;

	// Decodes the string table: two chunks of length-prefixed segments, XORed with a per-chunk key
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		char lastChar = '\u0014';
		int key = 12;
		boolean lastChunk = false;
		// lastChar holds the next segment's length; i starts at -1 because each pass
		// pre-increments it past the length character.
		int i = -1;
		while (true) {
			i++;
			String plaintext = data.substring(i, i + lastChar);
			char chars[] = plaintext.toCharArray();
			int j = 0;
			do {
				int xor_constant;
				// The constant cycles with period 7 over the position inside a segment, so
				// position 8 reuses position 1's value 74.
				switch (j % 7) {
					case 0:
						xor_constant = 7;
						break;
					case 1:
						xor_constant = 74;
						break;
					case 2:
						xor_constant = 25;
						break;
					case 3:
						xor_constant = 114;
						break;
					case 4:
						xor_constant = 3;
						break;
					case 5:
						xor_constant = 11;
						break;
					default:
						xor_constant = 106;
						break;
				}
				// The mask is key XOR constant; for key 12 at position 0 it is 12 ^ 7 = 11.
				chars[j] = (char) (chars[j] ^ (key ^ xor_constant));
				j++;
			} while (j < chars.length);
			String string = new String(chars).intern();
			decoded[count++] = string;
			// After skipping the segment, i sits on the next length character, which the
			// pre-increment then steps over.
			i += lastChar;
			if (i < data.length()) {
				lastChar = data.charAt(i);
				continue;
			}
			if (lastChunk) {
				break;
			}
			// Switching to the second chunk resets length, key and index, and lastChunk makes its
			// exhaustion end the loop.
			data = "";
			lastChar = '\u0011';
			key = 14;
			lastChunk = true;
			i = -1;
		}
		// decoded holds 8 entries, so both chunks together must not yield more segments.
		messages2 = decoded;
	}

	/**
	 * Returns the new SignerInfo, or null when any exception is raised, and countersign passes
	 * that result on to extendSignature unchecked.
	 */
	SignerInfo buildDigestAttribute(SignerInfo foundSigner) {
		boolean testMode = CmsSigner.isTestMode();
		try {
            byte[] data = foundSigner.getEncryptedDigest();

			byte[] messageDigest = signingProperties.getPublicProvider()
					.hashMessage(data, signingProperties.getDigestAlgorithm());
			SignerInfo digestInfo = createSignerInfo(messageDigest, null);
            SET signedAttributes = foundSigner.getUnauthenticatedAttributes();
			boolean foundDigest = false;

			// In test mode the first attribute is read without a bounds check and matches are only recorded
			for (int j = 0; (testMode && j == 0) || j < signedAttributes.size(); j++) {
				org.mozilla.jss.pkcs7.Attribute att = (org.mozilla.jss.pkcs7.Attribute) signedAttributes
						.elementAt(j);
				// Outside test mode every matching attribute receives the new SignerInfo, so
				// duplicate attributes of that type each get it.
				boolean matches = att.getType().equals(new OBJECT_IDENTIFIER(messages2[0]));
				if (!testMode) {
					if (matches) {
						att.getValues().addElement(digestInfo);
						foundDigest = true;
					}
				} else {
					// In test mode foundDigest reflects only the last attribute checked.
					foundDigest = matches;
				}
			}
			// If no attribute took the value, a fresh one of type messages2[4] holding a
			// one-element SET is appended.
			if (!foundDigest) {
				SET vals = new SET();
				vals.addElement(digestInfo);
				signedAttributes
						.addElement(new org.mozilla.jss.pkcs7.Attribute(
								new OBJECT_IDENTIFIER(messages2[4]),
								vals));
			}
			return digestInfo;
		} catch (ProviderException e) {
		} catch (Exception e) {
		}
		return null;
	}

	public void countersign(
			TransportResource resource,
			OutputData userOutputUri,
			SigningProperties signingPropsWrapper)
			throws PasswordException, Exception {
		// Outside production mode this forces the stream branch, the DataWriter write and the
		// second encode.
		boolean first = !CmsSigner.isProductionMode();
		Log.log(MessageManager
				.getMessage(messages2[6]));
		// The field must be set before buildDigestAttribute runs, because that method reads it.
		signingProperties = signingPropsWrapper;
		Log
				.log(MessageManager
						.getMessage(messages2[5]));
		InputStream is = null;
		org.mozilla.jss.pkcs7.ContentInfo fd = null;
		try {
			is = DataReader.openStream(resource);
			fd = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.pkcs7.ContentInfo.getTemplate().decode(is);
		} finally {
			try {
				// If openStream threw, is is null; the catch absorbs the NullPointerException and
				// the original exception propagates.
				is.close();
			} catch (Exception ex2) {
			}
		}
		// A cast failure here means the input was not signed data.
		SignedData signedData = (SignedData) fd.getInterpretedContent();
		SigningProperties signingProperties = signingPropsWrapper;
		Log
				.log(MessageManager
						.getMessage(messages2[7]));
		SET parsedSigners = null;
		SignerInfo foundSigner = null;
		Log
				.log(MessageManager
						.getMessage(messages2[2]));
		foundSigner = findSignature(signedData, signingProperties
				.getCounterSignatureSigId());
		SignerInfo digestInfo = buildDigestAttribute(foundSigner);
		// The signing certificate joins the certificate set so the countersignature's signer can
		// be resolved from the document.
		parsedSigners = signedData.getCertificates();
		parsedSigners.addElement(signingProperties.getKeyCertInfo().getCertDecoded());
		try {
			extendSignature(signedData, digestInfo);
			if (signingResult != null) {
				signingResult.setAttributes(CertificateUtils
						.getAttributes(foundSigner.getAuthenticatedAttributes()));
			}
		} catch (Exception __e2) {
			throw wrapException2(__e2);
		}
		org.mozilla.jss.pkcs7.ContentInfo newFd = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
		try {
			notifyStart(2);
			if (first || userOutputUri.isURI()) {
				if (!first) {
					Log.log(MessageManager.getMessage(messages2[3]));
				}
				OutputStream os = userOutputUri.toStream();
				try {
					newFd.encode(os);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Bytes taken from the output after encoding are also written to its URI outside
				// production mode or for server storage.
				if (first || userOutputUri.isServerStorage())
					DataWriter.writeData(userOutputUri.getURI(), userOutputUri.toBytes());
				os.close();
				Log.log(MessageFormat.format(MessageManager
						.getMessage(messages2[1]),
						ByteUtils.toDisplayString(userOutputUri.getURI())));
				if (first) {
					// the result is encoded once more to a newly opened output
					newFd.encode(userOutputUri.toStream());
				}
			} else {
				newFd.encode(userOutputUri.toStream());
			}
		} catch (Exception transportException) {
			throw wrapException2(transportException);
		}
		// Reached only without an exception, pairing with notifyStart(2).
		notifyEnd(2);
	}

	public void countersign(URI inputUri, URI outputUri,
			SigningProperties signingProperties)
			throws PasswordException, Exception {
		TransportResource resource = new TransportResource(inputUri);
		OutputData userOutputUri = new OutputData(outputUri);
		countersign(resource, userOutputUri, signingProperties);
	}

    /**
     * Returns its argument unchanged, so callers rethrow the original exception.
     */
    private static Exception wrapException2(Exception te) {
         return te;
    }
}
