/*
 * Implements the CryptoProvider2 operations with standard JCA classes: Base64 conversion between
 * strings, byte arrays, streams and files; message digests; signature checks against a
 * certificate's public key; public-key encryption of a key; and symmetric cipher setup. Algorithm,
 * provider and message names come from a private string table that the static initializer builds
 * once. The same initializer registers the Bouncy Castle provider when the provider named by one
 * table entry is absent. Verification and key encryption both go through getPublicKey, which picks
 * a KeyFactory from the certificate's SubjectPublicKeyInfo and rebuilds the key from its X.509
 * encoding. Most failures are rethrown as ProviderException carrying only the message, but
 * getPublicKey returns null and verifySignature returns false instead.
 */
package pl.com.galmelix.crypto.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.util.base64.Base64Helper;

/**
 * Holds no instance fields; the only shared state is the static string table.
 */
public class PublicProvider implements CryptoProvider2 {
		
	@Override
	public byte[] b64ToBin(String input) throws ProviderException {
		// The text becomes bytes in the platform default charset and is then decoded by the byte[]
		// overload.
		return b64ToBin(input.getBytes());
	}

	/**
	 * Decodes a whole Base64 file into memory; any failure, including a missing file, becomes a
	 * ProviderException with only the original message, and the cause is dropped.
	 */
	public byte[] b64ToBin(File file) throws ProviderException {
		try (InputStream fileInput = new FileInputStream(file)) {
			try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
				Base64Helper.decode(fileInput, output);
				return output.toByteArray();
			}
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * Works like the File overload but streams the decoded bytes into outputFile instead of
	 * returning them; the output stream closes before the input stream.
	 */
	public void b64ToBin(File inputFile, File outputFile) throws ProviderException {
		try (InputStream fileInput = new FileInputStream(inputFile)) {
			try (OutputStream output = new FileOutputStream(outputFile)) {
				Base64Helper.decode(fileInput, output);
			}
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}
	
	/**
	 * Converts base64 byte[] to binary byte[]
	 * 
	 * @param input
	 *            base64 input
	 * @return converted binary
	 * @throws ProviderException
	 *             Provider exception
	 */
	public byte[] b64ToBin(byte[] input) throws ProviderException {
		try {
			try (ByteArrayInputStream in = new ByteArrayInputStream(input)) {
				Base64InputStream b64in = new Base64InputStream(in);

				// Decoded data is always shorter than its Base64 text, so input.length bytes are
				// enough room.
				byte[] buf = new byte[input.length];
				int len = b64in.read(buf);

				try (ByteArrayOutputStream bout = new ByteArrayOutputStream()) {
					// read returns -1 when there is nothing to decode, so only a positive count is
					// copied and empty input yields an empty array.
					if (len > 0) {
						bout.write(buf, 0, len);
					}
					return bout.toByteArray();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		} 
	}
	
	/**
	 * Converts binary InputStream to base64 byte[]
	 */
	public byte[] binToB64(InputStream source, int lineLength) throws ProviderException {
		Base64OutputStream out = null;
		try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
			try (PrintStream printer = new PrintStream(output)) {
				// A lineLength above zero is passed to the encoder as its line length; zero or
				// negative uses the single-argument constructor.
				if (lineLength > 0) {
					out = new Base64OutputStream(printer, lineLength);
				} else {
					out = new Base64OutputStream(printer);
				}

				// The source is read in 32 KiB chunks, so the input never has to fit in memory at
				// once; only the encoded result is buffered.
				byte[] chunk = new byte[32768];
				int nRead;

				while ((nRead = source.read(chunk)) != -1) {
					out.write(chunk, 0, nRead);
				}

				// Flushing before toByteArray moves output still held by the encoder and
				// PrintStream into the byte buffer before it is copied.
				out.flush();
				return output.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Converts binary byte[] to base64 String
	 * 
	 * @param binIn
	 *            binary input
	 * @return converted base64
	 * @throws ProviderException
	 *             Provider exception
	 */
	@Override
	public  String binToB64(byte[] binIn) throws ProviderException {
		// When the SDK setting asks for one-line output, a line length of 0 is passed; otherwise
		// 16 is passed.
		boolean oneLine = SdkSettings.isXmlOutputOneLine();
		byte[] b64Bytes = binToB64(new ByteArrayInputStream(binIn),  oneLine ? 0 : 16);
		String b64String;
		try {
			// The bytes are read with the charset named by table entry 21, and trim removes
			// surrounding whitespace such as a trailing line break.
			b64String = new String(b64Bytes, decodedStrings[21]);
			b64String = b64String.trim();
			return b64String;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		}
	}
	
	/**
	 * Uses the same line-length choice as binToB64(byte[]) but returns the encoded bytes without
	 * charset conversion or trimming.
	 */
	@Override
	public  byte[] binToB64Bytes(InputStream binIn) throws ProviderException {
		boolean oneLine = SdkSettings.isXmlOutputOneLine();
		return binToB64(binIn,  oneLine ? 0 : 16);
	}
	
	/**
	 * This overload passes no line length or one-line setting to Base64Helper, and neither stream
	 * is closed here.
	 */
	public void binToB64Bytes(InputStream is, OutputStream os) throws ProviderException {
		try {
			Base64Helper.encode(is, os);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * Hashes binary message
	 * 
	 * @param message
	 *            message for hashing
	 * @param digestAlgorithm
	 *            digest algorithm
	 * @return hashed message
	 * @throws ProviderException
	 *             Provider exception
	 */
	@Override
	public  byte[] hashMessage(byte[] message, SupportedDigestAlgorithm digestAlgorithm) throws ProviderException {
		MessageDigest instance = null;
		try {
			// The enum's toString is used as the JCA algorithm name, so it must be a name the
			// installed providers recognise.
			instance = MessageDigest.getInstance(digestAlgorithm.toString());
			return instance.digest(message);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}
	
	@Override
	public  byte[] hashMessage(InputStream message, SupportedDigestAlgorithm digestAlgorithm) throws ProviderException {
		try {
			byte[] buffer = new byte[1024 * 100];
			MessageDigest instance = MessageDigest.getInstance(digestAlgorithm.toString());
			// The loop has an empty body: each pass reads up to 100 KiB and feeds exactly the
			// bytes read into the digest until read returns -1; the stream is left open.
			for (int count = -1; (count = message.read(buffer)) >= 0; instance.update(buffer, 0, count));
			return instance.digest();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * FileNotFoundException reaches the caller directly because the stream opens before
	 * hashMessage's try block.
	 */
	public byte[] hashFile(File message, SupportedDigestAlgorithm digestAlgorithm) throws ProviderException, FileNotFoundException {
		return hashMessage(new FileInputStream(message), digestAlgorithm);
	}

	/**
	 * Picks the KeyFactory algorithm in this order: getAlgorithm() matched case-insensitively
	 * against entry 3, then entry 10; otherwise the algorithm OID matched against entry 18, which
	 * tries entry 9 and falls back to entry 23 if that factory cannot be created; otherwise entry
	 * 19. The key is rebuilt from the full DER-encoded SubjectPublicKeyInfo, the X.509 form that
	 * X509EncodedKeySpec expects.
	 */
	PublicKey getPublicKey(SubjectPublicKeyInfo subjectPublicKeyInfo) {
		X509EncodedKeySpec pubKeySpec = null;
		pubKeySpec = new X509EncodedKeySpec(subjectPublicKeyInfo.getEncoded());
		KeyFactory kf = null;
		try {
			if (subjectPublicKeyInfo.getAlgorithm() != null
					&& subjectPublicKeyInfo.getAlgorithm().equalsIgnoreCase(decodedStrings[3])) {
				kf = KeyFactory.getInstance(decodedStrings[22]);
			} else if (subjectPublicKeyInfo.getAlgorithm() != null
					&& subjectPublicKeyInfo.getAlgorithm().equalsIgnoreCase(decodedStrings[10])) {
				kf = KeyFactory.getInstance(decodedStrings[7]);
			} else if (subjectPublicKeyInfo.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(decodedStrings[18]))) {
				try {
					kf = KeyFactory.getInstance(decodedStrings[9]);
				} catch (Exception e) {
					kf = KeyFactory.getInstance(decodedStrings[23]);
				}
			} else {
				kf = KeyFactory.getInstance(decodedStrings[19]);
			}
		} catch (Exception e) {
			// If no factory can be created, or the key cannot be built, the algorithm and format
			// are printed and null is returned, so callers receive a null key rather than an
			// exception.
			System.out.println(subjectPublicKeyInfo.getAlgorithm());
			System.out.println(subjectPublicKeyInfo.getFormat());
			e.printStackTrace();
			return null;
		}
		PublicKey pubKey = null;
		try {
			pubKey = kf.generatePublic(pubKeySpec);
		} catch (Exception e) {
			System.out.println(subjectPublicKeyInfo.getAlgorithm());
			System.out.println(subjectPublicKeyInfo.getFormat());
			e.printStackTrace();
			return null;
		}
		return pubKey;
	}

	/**
	 * Verifies signature
	 * 
	 * @param message
	 *            signed message
	 * @param signature
	 *            signature
	 * @param algorithm
	 *            signature algorithm
	 * @param certificate
	 *            signer certificate
	 * @return signature correctness
	 * @throws ProviderException
	 *             Provider exception
	 */
	@Override
	public boolean verifySignature(byte[] message, byte[] signature, SupportedSignatureAlgorithm algorithm, Certificate certificate)
			throws ProviderException {
		// A null algorithm is rejected with the message in entry 12 before any key work.
		if (algorithm == null)
			throw new ProviderException(decodedStrings[12]);
		// Names containing entry 4 or entry 17 are verified with explicit PSS parameters; all
		// other names go to Signature unchanged.
		if (algorithm.toString().contains(decodedStrings[4])
				|| algorithm.toString().contains(decodedStrings[17])) {
			try {
				PublicKey publicKey = getPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
				PSSParameterSpec spec;
				// Names containing entry 20, or equal to entry 5 ignoring case, use MGF1 with
				// SHA-256 and a 32-byte salt; the rest of this branch uses MGF1 with SHA-512 and a
				// 64-byte salt, both with trailer field 1.
				if (algorithm.toString().contains(decodedStrings[20])
						|| algorithm.toString().equalsIgnoreCase(decodedStrings[5])) {
					spec = new PSSParameterSpec(decodedStrings[24], decodedStrings[16],
							MGF1ParameterSpec.SHA256, 32, 1);
				} else {
					spec = new PSSParameterSpec(decodedStrings[14], decodedStrings[6],
							MGF1ParameterSpec.SHA512, 64, 1);
				}
				// Uses the signature name in entry 1 from the provider in entry 0 if that provider
				// is registered. Any exception here, including one caused by a null key, prints
				// its trace and returns false, the same result as a non-matching signature.
				Signature verifier = getSignatureInstance(decodedStrings[1], decodedStrings[0]);
				verifier.setParameter(spec);
				verifier.initVerify(publicKey);
				verifier.update(message);
				return verifier.verify(signature);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			try {
				PublicKey publicKey = getPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
				// Errors in this branch print only their message to stderr and also yield false.
				Signature verifier = getSignatureInstance(algorithm.toString(), decodedStrings[0]);
				verifier.initVerify(publicKey);
				verifier.update(message);
				return verifier.verify(signature);
			} catch (Exception e) {
				System.err.println(e.getMessage());
				return false;
			}
		}
	}

	/**
	 * Asks for the named provider only when it is registered; otherwise JCA picks the first
	 * provider that supports the algorithm, so verification still runs without that provider.
	 */
	private Signature getSignatureInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
	    if (Security.getProvider(provider) != null) {
	        return Signature.getInstance(algorithm, provider);
	    }
		return Signature.getInstance(algorithm);
	}

	@Override
	public Signature initVerifySignature(Certificate certificate, SupportedSignatureAlgorithm algorithm) throws ProviderException {
		try {
			PublicKey publicKey = getPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
			Signature signature = Signature.getInstance(algorithm.toString());
			signature.initVerify(publicKey);
			return signature;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public byte[] encryptKey(byte[] msg, Certificate certificate) throws ProviderException {
		try {
			PublicKey publicKey = getPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
			Cipher instance = Cipher.getInstance(decodedStrings[13]);
			instance.init(Cipher.ENCRYPT_MODE, publicKey);
			return instance.doFinal(msg);

		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public Cipher initCipher(String cipherSuite, Key sessionKey, IvParameterSpec iv, int cipherMode) throws ProviderException {
		try {
			Cipher instance = Cipher.getInstance(cipherSuite);
			if (iv == null) {
				byte[] newIV = new byte[instance.getBlockSize()];
				SecureRandom.getInstance(decodedStrings[11]).nextBytes(newIV);
				iv = new IvParameterSpec(newIV);
			}
			instance.init(cipherMode, sessionKey, iv);
			return instance;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * Derives the key from a string: SHA-256 of its default-charset bytes, cut or zero-padded to
	 * the maximum allowed key length in bytes, with an all-zero IV one block long. For example, a
	 * 128-bit limit gives 128 >> 3 = 16, so the first 16 of the 32 hash bytes form the key.
	 */
	public Cipher initCipher(String cipherSuite, int cipherMode, String key) throws ProviderException {
		try {
			cipherSuite = cipherSuite.toUpperCase();
			String algorithm = cipherSuite.split("")[0];
			Cipher instance = Cipher.getInstance(cipherSuite);
			byte[] hashMessage = hashMessage(key.getBytes(), SupportedDigestAlgorithm.SHA256);
			int maxAllowedKeyLength = 0;
			// When the algorithm equals entry 15, the limit for entry 8 is tripled; a 64-bit limit
			// becomes 192 bits, which gives 24 key bytes.
			if (algorithm.equals(decodedStrings[15])) {
				maxAllowedKeyLength = Cipher.getMaxAllowedKeyLength(decodedStrings[8]);
				maxAllowedKeyLength *= 3;
			} else {
				maxAllowedKeyLength = Cipher.getMaxAllowedKeyLength(algorithm);
			}
			hashMessage = Arrays.copyOf(hashMessage, maxAllowedKeyLength >> 3);
			IvParameterSpec iv = new IvParameterSpec(new byte[instance.getBlockSize()]);
			instance.init(cipherMode, new SecretKeySpec(hashMessage, algorithm), iv);
			return instance;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * Filled once by the static initializer and read by fixed index throughout the class, so
	 * reordering entries changes which name each method uses.
	 */
	private static final String[] decodedStrings;

	static {
		// Decodes the string table in two parts, then registers the Bouncy Castle provider
		String[] strings = new String[26];
		int decodedString = 0;
		String encodedStrings = "";
		int length = encodedStrings.length();
		int run = 2;
		int i = -1;
		int k = 61;
		boolean lastPart = false;
		// Each pass skips a one-character length marker and takes the next run characters; the
		// character after the run gives the next run length. The first part starts with run 2 and
		// k 61, the second with run 7 and k 107.
		while (true) {
			i++;
			char[] tempArray = encodedStrings.substring(i, i + run).toCharArray();
			int start = 0;
			do {
				char key;
				// The character at position p in the run is XORed with k XOR the key for p mod 7,
				// so the mask repeats every seven characters and differs between the two parts
				// through k.
				switch (start % 7) {
				case 0:
					key = ';';
					break;
				case 1:
					key = ',';
					break;
				case 2:
					key = '0';
					break;
				case 3:
					key = '5';
					break;
				case 4:
					key = 19;
					break;
				case 5:
					key = 23;
					break;
				default:
					key = 'n';
					break;
				}
				tempArray[start] = (char) (tempArray[start] ^ (k ^ key));
				start++;
			} while (start < tempArray.length);
			// Entries are interned and stored in order, first part then second, into an array with
			// room for 26.
			strings[decodedString++] = new String(tempArray).intern();
			if ((i += run) < length) {
				run = encodedStrings.charAt(i);
				continue;
			}
			// When the first part is used up, the state is reset for the second part; the loop
			// ends once the second part is used up.
			if (lastPart) {
				break;
			}
			encodedStrings = "";
			length = encodedStrings.length();
			run = 7;
			i = -1;
			k = 107;
			lastPart = true;
		}
		decodedStrings = strings;
		try {
			// Bouncy Castle is added only if no provider is registered under the name in entry 2,
			// so reloading adds no duplicate; a failure is printed with the prefix in entry 25
			// instead of aborting class initialization.
			if (Security.getProvider(decodedStrings[2]) == null) {
				Security.addProvider(new BouncyCastleProvider());
			}
		} catch (Exception e) {
			System.err.println(decodedStrings[25] + e.getMessage());
		}
	}
}
