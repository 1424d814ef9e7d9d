/*
 * Checks that each file inside a jar was signed by a certificate that verifies against
 * certificates loaded from a keystore. The constructor fills the trusted set from the keystore's
 * certificate entries. verifyJar reads each remaining entry in full so the JDK can report its code
 * signers, checks each new signer certificate's validity window, and hands the new ones to
 * verifyChain. Signer certificates are remembered in instance state across calls, so one instance
 * checks a given certificate only once. Messages and the keystore password come from a string
 * table decoded once in the static initializer.
 */
package pl.galmelix.sdkloader.hash;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.Timestamp;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import pl.galmelix.sdkloader.config.keystore.KeystoreSource;

/**
 * JarVerifier verifies if jar file entries has been provided by trusted certificate.
 * It also checks if signer certificate is trusted.
 */
public class JarVerifier {
	/**
	 * Filled only by the constructor; being a set, a certificate stored under several aliases
	 * counts once.
	 */
	private Collection<X509Certificate> trustedCertificates = new HashSet<X509Certificate>();
	/**
	 * Grows across every verifyJar call and is never cleared, so certificates accepted for one jar
	 * are skipped for later jars.
	 */
	private List<X509Certificate> signerCertificates = new ArrayList<X509Certificate>();
	private static final String[] strings;

	static {
		// Strings are stored XOR-masked in length-prefixed chunks.
		String[] decoded = new String[12];
		int count = 0;
		String[] parts = {"", ""};
		int[] firstChunkLengths = {3, 22};
		for (int part = 0; part < parts.length; part++) {
			String data = parts[part];
			int chunkLength = firstChunkLengths[part];
			int index = -1;
			// The first chunk's length comes from firstChunkLengths; after each chunk, the char
			// that follows it gives the next chunk's length.
			do {
				index++;
				char[] chars = data.substring(index, index + chunkLength).toCharArray();
				int position = 0;
				do {
					int mask;
					// The XOR mask cycles through seven values by position, so char 7 uses the
					// same mask as char 0.
					switch (position % 7) {
						case 0:
							mask = 95;
							break;
						case 1:
							mask = 100;
							break;
						case 2:
							mask = 122;
							break;
						case 3:
							mask = 119;
							break;
						case 4:
							mask = 64;
							break;
						case 5:
							mask = 76;
							break;
						default:
							mask = 39;
							break;
					}
					chars[position] ^= mask;
				} while (++position < chars.length);
				// Decoded strings are stored in order across both parts, which fixes the indexes
				// used elsewhere.
				decoded[count++] = new String(chars).intern();
				// Example: with length 3, index 0 decodes chars 0 to 2 and moves to 3; the char at
				// 3 sets the next length, and index++ starts the next chunk at 4.
				index += chunkLength;
				if (index < data.length()) {
					chunkLength = data.charAt(index);
				}
			} while (index < data.length());
		}
		strings = decoded;
	}

	/**
	 * JarVerifier constructor.
	 *
     * @throws CertificateException if certificates can't be loaded from the source keystore.
	 * @throws IOException if the source keystore can't be loaded.
	 */
	public JarVerifier() throws CertificateException, IOException {

		try {
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			// The password comes from the decoded table; load fails with IOException if it does
			// not match.
			keystore.load(KeystoreSource.open(), strings[9].toCharArray());
			for (String alias : Collections.list(keystore.aliases())) {
				// Only certificate entries are trusted; key entries are ignored.
				if (keystore.isCertificateEntry(alias)) {
					X509Certificate cert = (X509Certificate) keystore.getCertificate(alias);
					trustedCertificates.add(cert);
				}
			}
			
		} catch (KeyStoreException | NoSuchAlgorithmException e) {
			// The original exception is replaced by a fixed message.
			throw new IOException(strings[8]);

		}
		
	}

	/**
	 * Verifies if classes from jar file has been signed by trusted key.
	 *
	 * @param jarFile  jar file to verify.
	 * @param jarName  jar file name
	 * @throws JarException is signed certificates are not found
	 */
	public void verifyJar(JarFile jarFile, String jarName) throws JarException {
		// A null name falls back to the jar's path for messages.
		if (jarName == null) {
			jarName = jarFile.getName();
		}

		try {
			Manifest manifest = jarFile.getManifest();
			// A jar without a manifest is rejected before any entry is read.
			if (manifest == null) {
				throw new JarException(strings[11] + jarName + strings[10]);
			}

			for (JarEntry entry : Collections.list(jarFile.entries())) {
				if (entry.isDirectory()) {
					continue;
				}
				// Entries whose upper-cased name ends with any of four suffixes from the table are
				// skipped and need no signer.
				if (entry.getName().toUpperCase().endsWith(strings[4])) {
					continue;
				}
				if (entry.getName().toUpperCase().endsWith(strings[0])) {
					continue;
				}
				if (entry.getName().toUpperCase().endsWith(strings[5])) {
					continue;
				}
				if (entry.getName().toUpperCase().endsWith(strings[2])) {
					continue;
				}

				// The entry must be read to its end before getCodeSigners returns signers, and
				// reading also checks its digest, throwing SecurityException on a mismatch, which
				// the generic catch wraps.
				InputStream input = jarFile.getInputStream(entry);
				drain(input);

				CodeSigner[] codeSigners = entry.getCodeSigners();
				// Any unsigned entry rejects the whole jar.
				if (codeSigners == null) {
					throw new JarException(strings[1] + jarName + strings[3]);
				}

				for (CodeSigner codeSigner : codeSigners) {
					Collection<X509Certificate> chain = new ArrayList<X509Certificate>();
					for (Certificate cert : codeSigner.getSignerCertPath().getCertificates()) {
						final X509Certificate cert509 = (X509Certificate) cert;
						if (!signerCertificates.contains(cert509)) {
							// With a timestamp, validity is checked at signing time rather than
							// now, so an expired certificate can still pass.
							Timestamp timestamp = codeSigner.getTimestamp();
							if (timestamp == null) {
								cert509.checkValidity();
							}
							else {
								cert509.checkValidity(timestamp.getTimestamp());
							}

							chain.add(cert509);
							signerCertificates.add(cert509);
						}
					}

					// The chain is empty when every certificate was already seen, so nothing is
					// re-verified.
					if (!chain.isEmpty()) {
						verifyChain(jarName, trustedCertificates, chain);
					}
				}
			}
			
		} catch (JarException e) {
			// Rethrown as is so this method's own messages are not wrapped again.
			throw e;

		} catch (Exception e) {
			// Validity, verification and I/O failures end up here with their message appended.
			throw new JarException(strings[1] + jarName + strings[7] + e.getMessage());
		}

	}

	private void verifyChain(String jarName, Collection<X509Certificate> issuers, Collection<X509Certificate> chain)
			throws NoSuchAlgorithmException, NoSuchProviderException, JarException {

		int verifiedCount = 0;
		// Every certificate in the chain, including intermediates, must verify against a trusted
		// certificate's key, not against the next certificate in the chain.
		for (X509Certificate cert: chain) {
			for (X509Certificate issuerCert : issuers) {
				try {
					cert.verify(issuerCert.getPublicKey());
					verifiedCount += 1;
					// The break counts each certificate at most once. For a chain of 2 where only
					// one verifies, the count is 1 and the check below throws.
					break;
				} catch (InvalidKeyException | CertificateException | SignatureException e) {
					continue;
				}
			}
		}

		if (chain.size() != verifiedCount) {
			throw new JarException(strings[1] + jarName + strings[6]);
		}
	}

	private void drain(InputStream inputStream) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int readLength;
			// Reads 4096-byte blocks until read returns -1, discarding the data.
			do {
				readLength = inputStream.read(buffer);
			} while (readLength >= 0);
			
		} catch (IOException e) {
			throw e;

		} finally {
			// Closes the stream even when a read fails.
			inputStream.close();

		}

	}

}
