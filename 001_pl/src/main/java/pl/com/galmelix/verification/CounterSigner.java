package pl.com.galmelix.verification;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.c.u;
import org.mozilla.jss.c.w;

import pl.com.galmelix.asn1.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.UriDataSource;

public class CounterSigner extends CmsSigner {

	private static final String[] messages2;

	// Decodes the string table: two chunks of length-prefixed segments, XORed with a per-chunk key
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		char lastChar = '\u0014';
		int key = 12;
		boolean lastChunk = false;
		int i = -1;
		while (true) {
			i++;
			String plaintext = data.substring(i, i + lastChar);
			char chars[] = plaintext.toCharArray();
			int j = 0;
			do {
				int xor_constant;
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
				chars[j] = (char) (chars[j] ^ (key ^ xor_constant));
				j++;
			} while (j < chars.length);
			String string = new String(chars).intern();
			decoded[count++] = string;
			i += lastChar;
			if (i < data.length()) {
				lastChar = data.charAt(i);
				continue;
			}
			if (lastChunk) {
				break;
			}
			data = "";
			lastChar = '\u0011';
			key = 14;
			lastChunk = true;
			i = -1;
		}
		messages2 = decoded;
	}

	w buildDigestAttribute(w foundSigner) {
		boolean testMode = CmsSigner.isTestMode();
		try {
            byte[] data = foundSigner.l();

			byte[] messageDigest = signingProperties.getPublicProvider()
					.hashMessage(data, signingProperties.getDigestAlgorithm());
			w digestInfo = createSignedData(messageDigest, null);
            Z signedAttributes = foundSigner.m();
			boolean foundDigest = false;

			// In test mode the first attribute is read without a bounds check and matches are only recorded
			for (int j = 0; (testMode && j == 0) || j < signedAttributes.a_4(); j++) {
				org.mozilla.jss.c.a att = (org.mozilla.jss.c.a) signedAttributes
						.a(j);
				boolean matches = att.a_4().equals(new R(messages2[0]));
				if (!testMode) {
					if (matches) {
						att.b().a(digestInfo);
						foundDigest = true;
					}
				} else {
					foundDigest = matches;
				}
			}
			if (!foundDigest) {
				Z vals = new Z();
				vals.a(digestInfo);
				signedAttributes
						.a(new org.mozilla.jss.c.a(
								new R(messages2[4]),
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
			UriDataSource userOutputUri,
			SigningProperties signingPropsWrapper)
			throws PasswordException, Exception {
		boolean first = !CmsSigner.isProductionMode();
		Log.log(MessageManager
				.getMessage(messages2[6]));
		signingProperties = signingPropsWrapper;
		Log
				.log(MessageManager
						.getMessage(messages2[5]));
		InputStream is = null;
		org.mozilla.jss.c.c fd = null;
		try {
			is = DataReader.openContentStream(resource);
			fd = (org.mozilla.jss.c.c) org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.g(), is);
		} finally {
			try {
				is.close();
			} catch (Exception ex2) {
			}
		}
		u signedData = (u) fd.d();
		SigningProperties signingProperties = signingPropsWrapper;
		Log
				.log(MessageManager
						.getMessage(messages2[7]));
		Z parsedSigners = null;
		w foundSigner = null;
		Log
				.log(MessageManager
						.getMessage(messages2[2]));
		foundSigner = findSignature(signedData, signingProperties
				.getCounterSignatureSigId());
		w digestInfo = buildDigestAttribute(foundSigner);
		parsedSigners = signedData.e();
		parsedSigners.a(signingProperties.getKeyCertInfo().getCertDecoded());
		try {
			verifySignature(signedData, digestInfo);
			if (first || signingResult != null) {
				signingResult.setAttributes(CertificateUtils
						.buildAttributes(foundSigner.h(), foundSigner));
			}
		} catch (Exception __e2) {
			throw wrapException2(__e2);
		}
		org.mozilla.jss.c.c newFd = new org.mozilla.jss.c.c(signedData);
		try {
			reportStart(2);
			if (first || userOutputUri.hasUri()) {
				if (!first) {
					Log.log(MessageManager.getMessage(messages2[3]));
				}
				OutputStream os = userOutputUri.openOutput();
				try {
					newFd.a(os);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (first || userOutputUri.isSupportedScheme())
					DataWriter.writeData(userOutputUri.getUri(), userOutputUri
							.getBytes());
				os.close();
				Log.log(MessageFormat.format(MessageManager
						.getMessage(messages2[1]),
						ByteUtils.toText(userOutputUri.getUri())));
				if (first) {
					// the result is encoded once more to a newly opened output
					newFd.a(userOutputUri.openOutput());
				}
			} else {
				newFd.a(userOutputUri.openOutput());
			}
		} catch (Exception transportException) {
			throw wrapException2(transportException);
		}
		reportEnd(2);
	}

	public void countersign(URI inputUri, URI outputUri,
			SigningProperties signingProperties)
			throws PasswordException, Exception {
		TransportResource resource = new TransportResource(inputUri);
		UriDataSource userOutputUri = new UriDataSource(outputUri);
		countersign(resource, userOutputUri, signingProperties);
	}

    private static Exception wrapException2(Exception te) {
         return te;
    }
}
