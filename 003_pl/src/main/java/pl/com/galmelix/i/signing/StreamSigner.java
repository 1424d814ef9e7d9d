/*
 * Produces a raw signature over input data and writes the signature bytes to an output target,
 * using the key, certificate and password held by the inherited signing state. Every path ends in
 * signBytes, which accepts only a precomputed digest whose length matches the chosen digest
 * algorithm. The three-argument signStream reads the whole input and hashes it first. The
 * four-argument signStream passes the input bytes through unhashed, so that input must already be
 * a digest of the right length. The signFile overloads wrap URIs in transport objects and delegate
 * to the matching signStream.
 */
package pl.com.galmelix.i.signing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.security.SignatureException;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.OutputData;

public class StreamSigner extends SigningAdapter2 {

	/**
	 * Message keys filled once by the static initializer; index 0 is the message for an unusable
	 * algorithm and index 1 the message for bad digest input.
	 */
	private static final String[] strings;

	
	public StreamSigner() {
		
	}
	
	public void signStream(final TransportSource inputStream, final OutputData outputFile, final SigningProperties signingProperties) throws PasswordException, ProviderException, IOException, SignatureException, TransportException, CodedException {
		
		// The digest algorithm comes from the properties, so the hash below and the length check
		// in signBytes always agree.
		SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();
		
		// The whole input is held in memory before hashing.
		byte[] allBytes = DataReader.readAll(inputStream);
		byte[] hash = new PublicProvider().hashMessage(allBytes, digestAlgorithm);

		signBytes(hash, outputFile, digestAlgorithm, signingProperties);
	}
	
	public void signStream(final TransportSource inputStream, final OutputData outputFile, final SupportedDigestAlgorithm digestAlgorithm, final SigningProperties signingProperties) throws PasswordException, ProviderException, IOException, SignatureException, TransportException, CodedException {
		byte[] allBytes = DataReader.readAll(inputStream);
		// No hashing here: signBytes rejects these bytes unless their count equals the digest
		// length of digestAlgorithm.
		signBytes(allBytes, outputFile, digestAlgorithm, signingProperties);
	}
	
	/**
	 * Signs an already computed digest and writes the signature bytes to outputFile. The length
	 * check runs before any key use, so a wrong-length input fails without touching the private
	 * provider.
	 */
	public void signBytes(byte[] data, final OutputData outputFile, final SupportedDigestAlgorithm digestAlgorithm, final SigningProperties signingProperties) throws PasswordException, ProviderException, CodedException, IOException, TransportException, SignatureException {
		
		// Stored in the inherited field so later calls on this object see the same properties.
		this.signingProperties = signingProperties;
		
		KeyCertInfo keyCertInfo = this.signingProperties.getKeyCertInfo();
		
		// A reported length of 0 means the algorithm cannot be checked against a digest, so it is
		// refused up front.
		if (SupportedDigestAlgorithm.getDigestLength(digestAlgorithm) == 0) {
			throw new SignatureException(MessageManager.getMessage(strings[0]));
		}
		
		// only a precomputed digest of the expected length is accepted
		if (data == null || data.length <= 0
				|| data.length != SupportedDigestAlgorithm.getDigestLength(digestAlgorithm)) {
			throw new ProviderException(MessageManager.getMessage(strings[1]));
		}
		
		// The password container is inherited signer state; the private provider returns the
		// signature, which replaces the digest in data.
		data = keyCertInfo.getPrivateProvider().signData(data, digestAlgorithm, keyCertInfo,
				passwordContainer);
		
		// Try-with-resources closes the output stream even if the write fails.
		try (OutputStream os = outputFile.toStream()) {
			os.write(data);
		}
	}
	
	public void signFile(final URI inputFile, final URI outputFile, final SigningProperties signingProperties) throws PasswordException, ProviderException, CodedException, IOException, TransportException, SignatureException {
		
		// Set before delegating, although signBytes sets the same field again.
		this.signingProperties = signingProperties;
		
		signStream(new TransportSource(inputFile), new OutputData(outputFile), signingProperties);
	}
	
	public void signFile(final URI inputFile, final URI outputFile, final SupportedDigestAlgorithm digestAlgorithm, final SigningProperties signingProperties) throws PasswordException, ProviderException, CodedException, IOException, TransportException, SignatureException {
		
		this.signingProperties = signingProperties;
		
		signStream(new TransportSource(inputFile), new OutputData(outputFile), digestAlgorithm, signingProperties);
	}
	
	// decodes the length-prefixed string table
	static {
		String[] t = new String[2];
		int n = 0;
		String s = "";
		int j = s.length();
		char c = '%';
		int i = -1;
		while (true) {
			i++;
			// Takes the run of c characters that starts at i; the first run is 37 characters long
			// because the initial c is the character '%'.
			char[] chars = s.substring(i, i + c).toCharArray();
			int l = 0;
			do {
				int mask;
				switch (l % 7) {
				case 0:
					mask = 94;
					break;
				case 1:
					mask = 126;
					break;
				case 2:
					mask = 24;
					break;
				case 3:
					mask = 127;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 37;
					break;
				}
				// Each character is XORed with 24 ^ mask, where mask repeats every 7 positions; at
				// position 8, for example, 8 % 7 = 1 gives mask 126 and key 24 ^ 126 = 102.
				chars[l] ^= 24 ^ mask;
				l++;
			} while (l < chars.length);
			t[n++] = new String(chars).intern();
			// Moves past the run; the character found there is the next run's length, and the i++
			// at the loop top skips over it.
			if ((i += c) < j) {
				c = s.charAt(i);
			} else {
				break;
			}
		}
		
		strings = t;
	}

	
}
