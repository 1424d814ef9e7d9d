/*
 * Wraps Base64 conversion, message digests, signature checks, public-key encryption and symmetric
 * cipher setup behind one provider, reporting failures as ProviderException built from the cause's
 * message. Base64 work goes through Base64Helper or the Base64 decoding and encoding streams, with
 * the line length taken from SdkSettings. The signature, key-wrapping and verifier methods all
 * pass the certificate's SubjectPublicKeyInfo through toPublicKey first. Algorithm names, provider
 * names and messages come from the static strings table, which is filled once in the class
 * initializer before any method runs.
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
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.util.base64.Base64Helper;

public class PublicProvider implements IPublicProvider {

	@Override
	public byte[] b64ToBin(String text) throws ProviderException {
		// Converts the text with the platform default charset, then hands off to the byte-array
		// overload.
		return b64ToBin(text.getBytes());
	}

	public byte[] b64ToBin(File file) throws ProviderException {
		byte[] retVal = null;

		try (InputStream input = new FileInputStream(file);
				ByteArrayOutputStream output = new ByteArrayOutputStream()) {

			// Decodes the whole file into memory, so the result size is bounded only by the file.
			Base64Helper.decode(input, output);
			retVal = output.toByteArray();

		} catch (Exception e) {
			// Only the message survives, so callers lose the original exception type and stack.
			throw new ProviderException(e.getMessage());
		}
		return retVal;
	}

	public void b64ToBin(File file, File binFile) throws ProviderException {
		try (InputStream input = new FileInputStream(file);
				OutputStream output = new FileOutputStream(binFile)) {

			Base64Helper.decode(input, output);
			
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	public byte[] b64ToBin(byte[] data) throws ProviderException {
		ByteArrayOutputStream byteArrayOutputStream;
		try {
			
			InputStream inputStream = new ByteArrayInputStream(data);
			Base64DecodingStream base64DecodingStream = new Base64DecodingStream(inputStream);
			// Base64 text always decodes to fewer bytes than it holds, so a buffer as long as the
			// input leaves room for the decoded data.
			byte[] bytesOut = new byte[data.length];
			int size = base64DecodingStream.read(bytesOut);
			
			byteArrayOutputStream = new ByteArrayOutputStream();
			// read returns -1 when nothing decodes, and this guard turns that case into an empty
			// result.
			if (size > 0) {
				byteArrayOutputStream.write(bytesOut, 0, size);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		}
		return byteArrayOutputStream.toByteArray();
	}

	public byte[] binToB64(InputStream inputStream, int lineSize) throws ProviderException {
		Base64EncodingStream base64EncodingStream = null;
		try {
			
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(byteArrayOutputStream);
			// A positive lineSize selects the line-wrapping encoder; zero or a negative value
			// falls back to the encoder's default layout.
			if (lineSize > 0) {
				base64EncodingStream = new Base64EncodingStream(ps, lineSize);
			}
			else {
				base64EncodingStream = new Base64EncodingStream(ps);
			}

			// Input is copied in 32 KiB chunks, so memory use for reading is fixed whatever the
			// stream length.
			byte[] buffer = new byte[1024 * 32];
			int size;
			while ((size = inputStream.read(buffer)) != -1) {
				base64EncodingStream.write(buffer, 0, size);
			}

			// Flushing pushes pending encoded output into the byte array before it is copied;
			// reading the array earlier could drop the tail.
			base64EncodingStream.flush();
			
			return byteArrayOutputStream.toByteArray();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		} finally {
			try {
				base64EncodingStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String binToB64(byte[] bin) throws ProviderException {
		// 0 asks for unwrapped output when the one-line setting is on, otherwise lines of 16 are
		// requested; binToB64Bytes below picks the same way.
		int lineSize = SdkSettings.isXmlOutputOneLine() ? 0 : 16;
		
		byte[] b64 = binToB64(new ByteArrayInputStream(bin), lineSize);
		try {
			// The bytes are decoded with the charset named in the table, and trim strips leading
			// and trailing whitespace such as a final line break.
			return new String(b64, strings[3]).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public byte[] binToB64Bytes(InputStream input) throws ProviderException {
		int lineSize = SdkSettings.isXmlOutputOneLine() ? 0 : 16;
		return binToB64(input, lineSize);
	}

	public void binToB64Bytes(InputStream inputStream, OutputStream outputStream) throws ProviderException {
		try {
			Base64Helper.encode(inputStream, outputStream);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public byte[] hashMessage(byte[] data, SupportedDigestAlgorithm digestAlgor) throws ProviderException {
		byte[] retVal;
		try {
			// The enum's toString must be a name MessageDigest accepts; an unknown name surfaces
			// as ProviderException.
			MessageDigest messageDigest = MessageDigest.getInstance(digestAlgor.toString());
			retVal = messageDigest.digest(data);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
		return retVal;
	}

	@Override
	public byte[] hashMessage(InputStream inputStream, SupportedDigestAlgorithm digestAlgor) throws ProviderException {
		try {
			byte[] buffer = new byte[1024 * 100];

			MessageDigest messageDigest = MessageDigest.getInstance(digestAlgor.toString());

			int bytesRead = 0;
			// The loop ends only at end of stream (-1); a read of 0 bytes just adds nothing to the
			// digest.
			while ((bytesRead = inputStream.read(buffer)) >= 0) {
				messageDigest.update(buffer, 0, bytesRead);
			}
			return messageDigest.digest();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	public byte[] hashFile(File file, SupportedDigestAlgorithm digestAlgor) throws ProviderException, FileNotFoundException {
		InputStream inputStream = new FileInputStream(file);
		// Digests the file through the streaming overload, so large files are not loaded whole.
		return hashMessage(inputStream, digestAlgor);
	}

	/**
	 * Picks a KeyFactory by the key's algorithm name (table entries 22 and 23) or by its OID
	 * (entry 12, trying factory 6 then 13), otherwise factory 9, and builds the key from the X.509
	 * encoding. On any failure it prints the algorithm and format and returns null instead of
	 * throwing.
	 */
	PublicKey toPublicKey(SubjectPublicKeyInfo data) throws Exception {

		PublicKey publicKey = null;
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(data.getEncoded());

		try {

			KeyFactory keyFactory = null;

			if (data.getAlgorithm() != null && data.getAlgorithm().equalsIgnoreCase(strings[22])) {

				keyFactory = KeyFactory.getInstance(strings[8]);
				publicKey = keyFactory.generatePublic(x509KeySpec);
				return publicKey;

			} else if (data.getAlgorithm() != null && data.getAlgorithm().equalsIgnoreCase(strings[23])) {
				// getInstance is static, so calling it through the still-null keyFactory reference
				// works and does not throw.
				keyFactory = keyFactory.getInstance(strings[4]);
				publicKey = keyFactory.generatePublic(x509KeySpec);
				return publicKey;
			} else if (data.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(strings[12]))) {
				try {
					keyFactory = keyFactory.getInstance(strings[6]);
				}
				catch (Exception e) {
					keyFactory = keyFactory.getInstance(strings[13]);
				}
			} else {
				keyFactory = keyFactory.getInstance(strings[9]);
			}

			// Only the OID branch and the fallback branch reach this line; the two name branches
			// return early.
			publicKey = keyFactory.generatePublic(x509KeySpec);
		} catch (Exception e) {

			System.out.println(data.getAlgorithm());
			System.out.println(data.getFormat());
			e.printStackTrace();
		}
		return publicKey;
	}

	@Override
	public boolean verifySignature(byte[] data, byte[] signature, SupportedSignatureAlgorithm signatureAlgor, Certificate cert,
			SupportedDigestAlgorithm digestAlgor) throws ProviderException {
		PublicKey publicKey = null;
		boolean status = false;

		SubjectPublicKeyInfo subjectInfo = cert.getInfo().getSubjectPublicKeyInfo();

		// Algorithms whose name contains table entry 0 or 17 skip this block and go to the PSS
		// verification after it.
		if (signatureAlgor.toString().contains(strings[0])
				|| signatureAlgor.toString().contains(strings[17])) {
			// verified with PSS parameters below
		} else {
			try {
				publicKey = toPublicKey(subjectInfo);

				if (signatureAlgor == null) {
					throw new ProviderException(strings[14]);
				}
				try {
					Signature signature2 = Signature.getInstance(signatureAlgor.toString());
					signature2.initVerify(publicKey);
					signature2.update(data);
					status = signature2.verify(signature);
				} catch (Exception e) {

					System.out.println(strings[7]);

					// When the default lookup or verification fails, the check is repeated with
					// the provider named by table entry 25.
					Signature signature3 = Signature.getInstance(signatureAlgor.toString(), strings[25]);
					signature3.initVerify(publicKey);
					signature3.update(data);
					status = signature3.verify(signature);
					if (!status) {
						// Rethrowing the first failure sends it to the handlers below, so a false
						// result from the retry is not simply returned.
						throw e;
					}
				}
			} catch (SignatureException e) {

				// A SignatureException gets one more attempt, only when a digest algorithm is
				// given and the lowercased signature name contains table entry 21; the digest then
				// selects the matching SHA-with-RSA algorithm.
				if (digestAlgor != null && signatureAlgor.toString().toLowerCase().contains(strings[21])) {

					try {
						Signature signature4 = null;
						if (digestAlgor == SupportedDigestAlgorithm.SHA1) {
							signature4 = Signature.getInstance(SupportedSignatureAlgorithm.SHA1withRSA.toString());
						} else if (digestAlgor == SupportedDigestAlgorithm.SHA256) {
							signature4 = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_256withRSA.toString());
						} else if (digestAlgor == SupportedDigestAlgorithm.SHA384) {
							signature4 = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_384withRSA.toString());
						} else if (digestAlgor == SupportedDigestAlgorithm.SHA512) {
							signature4 = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_512withRSA.toString());
						} else {

							System.err.println(e.getMessage());
							// Digests other than SHA-1 and SHA-256/384/512 end the check with
							// status still false.
							return status;
						}

						signature4.initVerify(publicKey);
						signature4.update(data);
						status = signature4.verify(signature);
					} catch (Exception e2) {
						return status;
					}
				} else {
					System.err.println(e.getMessage());
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
			// Every failure on this path leads to a false result rather than an exception.
			return status;
		}
		try {
			publicKey = toPublicKey(subjectInfo);

			PSSParameterSpec newParams = null;
			Signature verifier = null;

			// Names matching entry 19 or equal to entry 20 get SHA-256 parameters with a 32-byte
			// salt, matching the SHA-256 output length. All others get SHA-512 with a 64-byte
			// salt. Trailer field 1 is the standard PSS trailer.
			if (signatureAlgor.toString().contains(strings[19])
					|| signatureAlgor.toString().equalsIgnoreCase(strings[20])) {
				newParams = new PSSParameterSpec(strings[11],
						strings[16], MGF1ParameterSpec.SHA256, 32, 1);
			} else {
				newParams = new PSSParameterSpec(strings[5], strings[24],
						MGF1ParameterSpec.SHA512, 64, 1);
			}

			verifier = Signature.getInstance(strings[18]);
			// The parameters must be set before initVerify so the verifier uses the chosen salt
			// and MGF1 digest.
			verifier.setParameter(newParams);
			verifier.initVerify(publicKey);
			verifier.update(data);
			status = verifier.verify(signature);
		} catch (Exception e) {
			e.printStackTrace();

		}

		// Failures on the PSS path are printed and return false, the same as on the plain path.
		return status;

	}

	@Override
	public Signature initVerifySignature(Certificate cert, SupportedSignatureAlgorithm sigAlgorithm) throws ProviderException {
		Signature signature = null;
		try {

			PublicKey publicKey = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
			signature = Signature.getInstance(sigAlgorithm.toString());
			// The returned Signature is already bound to the certificate key; the caller feeds it
			// data with update and then calls verify.
			signature.initVerify(publicKey);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
		return signature;
	}

	@Override
	public byte[] encryptKey(byte[] keyBytes, Certificate cert) throws ProviderException {
		try {
			PublicKey publicKey = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
			// Wraps the given key bytes with the certificate's public key, using the cipher
			// transformation named by table entry 15.
			Cipher cipher = Cipher.getInstance(strings[15]);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(keyBytes);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public Cipher initCipher(String cipher, Key key, IvParameterSpec iv, int mode) throws ProviderException {

		try {

			Cipher cipherClass = Cipher.getInstance(cipher);

			if (iv == null) {
				// With no IV given, a random one as long as the cipher block is created; the
				// caller must read it back from the cipher (getIV) to decrypt later.
				byte[] ivBinary = new byte[cipherClass.getBlockSize()];
				SecureRandom secureRandom = SecureRandom.getInstance(strings[10]);
				secureRandom.nextBytes(ivBinary);
				iv = new IvParameterSpec(ivBinary);
			}

			cipherClass.init(mode, key, iv);
			return cipherClass;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	public Cipher initCipher(String cipher, int mode, String pass) throws ProviderException {

		try {

			cipher = cipher.toUpperCase();

			String divider = cipher.split("")[0];

			Cipher cipherClass = Cipher.getInstance(cipher);

			// key is the SHA-256 of the password, cut or padded to the maximum allowed key length
			byte[] md = hashMessage(pass.getBytes(), SupportedDigestAlgorithm.SHA256);
			int keyLength = 0;
			// keyLength is in bits, so dividing by 8 gives bytes: a limit of 128 gives 16 bytes
			// (the first half of the digest), and the tripled branch with 64 gives 192 bits, or 24
			// bytes.
			if (divider.equals(strings[1])) {
				keyLength = Cipher.getMaxAllowedKeyLength(strings[2]) * 3;
			} else {
				keyLength = Cipher.getMaxAllowedKeyLength(divider);
			}
			md = Arrays.copyOf(md, keyLength / 8);

			// The IV is always zero-filled and the key depends only on the password, so the same
			// password and transformation rebuild the same cipher state for encryption and for
			// later decryption.
			IvParameterSpec iv = new IvParameterSpec(new byte[cipherClass.getBlockSize()]);

			SecretKeySpec secretKeySpec = new SecretKeySpec(md, divider);

			cipherClass.init(mode, secretKeySpec, iv);
			return cipherClass;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * Holds the 26 names and messages read by the methods above by index; the order of entries is
	 * fixed by the decoding loop.
	 */
	private static final String[] strings;
	static {
		// string table: each entry is XOR-masked with a per-block key and a 7-step position pattern
		String[] decStr = new String[26];
		// Counts filled slots; each decoded segment takes the next index.
		int decStrCnt = 0;
		String encoded = "";
		int blockSize = encoded.length();
		int clipLength = 3;
		int offset = -1;
		int key = 103;
		boolean lastBlock = false;
		while (true) {
			++offset;
			// Each segment is clipLength characters, and offset is first advanced past the
			// character that held that length.
			char[] chars = encoded.substring(offset, offset + clipLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within the segment and is
				// combined with the block key before the XOR.
				switch (pos % 7) {
					case 0:
						mask = 83;
						break;
					case 1:
						mask = 31;
						break;
					case 2:
						mask = 44;
						break;
					case 3:
						mask = 59;
						break;
					case 4:
						mask = 12;
						break;
					case 5:
						mask = 110;
						break;
					default:
						mask = 104;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			// Interning lets equal decoded names share one String instance.
			decStr[decStrCnt++] = new String(chars).intern();
			// After a segment, the character at the new offset gives the next segment's length,
			// until the block is used up.
			if ((offset += clipLength) < blockSize) {
				clipLength = encoded.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// The second and last block restarts with its own key and a first segment length of 4;
			// the loop stops after finishing it.
			encoded = "";
			blockSize = "".length();
			clipLength = 4;
			offset = -1;
			key = 13;
			lastBlock = true;
		}
		strings = decStr;
	}

}
