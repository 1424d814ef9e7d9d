/*
 * Converts between binary data and Base64, hashes data, verifies signatures, encrypts with a
 * certificate's public key and prepares symmetric ciphers, all through the standard JCA classes.
 * Public keys are taken from the SubjectPublicKeyInfo inside JSS certificates by toPublicKey,
 * which verifySignature, initVerifySignature and encryptKey all call first. Algorithm, provider
 * and charset names come from the shared strings table, which the static initializer fills once
 * when the class loads. Many methods branch on the KeyCertInfo release and debug flags, and the
 * Base64 methods also check Config.isDebug. Most failures are rethrown as a ProviderException
 * built only from the original exception's message.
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

import pl.com.galmelix.settings.Config;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.util.base64.Base64Helper;

public class PublicProvider implements CryptoProvider {

	/**
	 * Lookup table of names indexed by fixed positions throughout the class; it is written once in
	 * the static initializer and only read afterwards.
	 */
	private static final String[] strings;
	static {
		// Decodes two blocks of length-prefixed, XOR-encoded segments
		String[] decoded = new String[26];
		// Next free slot in decoded; the 26 slots cover indices 0 to 25, and index 25 is the
		// highest one read later.
		int count = 0;

		// Each block is a run of segments; the first segment's length is preset in loop, and every
		// later segment is preceded by one character holding its length.
		String enc = "";
		int enc_len = enc.length();
		int loop = 2;
		int i = -1;
		int key = 91;
		boolean lastBlock = false;
		while (true) {
			i++;
			// i was just advanced past the length character (or from -1 to 0 at the start of a
			// block), so this takes exactly the loop characters that form the segment.
			char[] chars = enc.substring(i, i + loop).toCharArray();
			int t = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within the segment, so
				// positions 0 and 7 share mask 40.
				switch (t % 7) {
				case 0:
					mask = 40;
					break;

				case 1:
					mask = 66;
					break;

				case 2:
					mask = 48;
					break;

				case 3:
					mask = 64;
					break;

				case 4:
					mask = 5;
					break;

				case 5:
					mask = 60;
					break;

				default:
					mask = 7;
					break;
				}
				// Each character is XORed with key XOR mask; for the first block's position 0 that
				// is 91 ^ 40 = 115.
				chars[t] ^= (key ^ mask);
				t++;
			} while (t < chars.length);
			// Interning makes each decoded name share the canonical String instance.
			decoded[count++] = new String(chars).intern();
			// Jumps to the length character after the segment; if it is still inside enc, its char
			// value becomes the next segment length and continue moves i onto the segment's first
			// character.
			if ((i += loop) < enc_len) {
				loop = enc.charAt(i);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// After the first block ends, the second block starts with its own initial segment
			// length 3 and key 111; lastBlock makes its end stop the loop.
			enc = "";
			enc_len = enc.length();
			loop = 3;
			i = -1;
			key = 111;
			lastBlock = true;
		}
		strings = decoded;
	}

	@Override
	public byte[] b64ToBin(String base64) throws ProviderException {
		// getBytes() uses the platform default charset before delegating to the byte-array
		// overload.
		return this.b64ToBin(base64.getBytes());
	}

	/**
	 * Decodes the whole file into memory through Base64Helper; any failure becomes a
	 * ProviderException carrying only the message.
	 */
	public byte[] b64ToBin(File base64File) throws ProviderException {
		byte[] o = null;
		InputStream is = null;
		boolean isReleaseModeTmp = KeyCertInfo.isReleaseMode();
		try {
			is = new FileInputStream(base64File);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Base64Helper.decode(is, baos);
			o = baos.toByteArray();
		} catch (Exception e) {
			ProviderException pe = new ProviderException(e.getMessage());
			throw pe;
		} finally {
			boolean condition1 = isReleaseModeTmp;
			do {
				try {
					// Close failures are printed rather than thrown, so they never replace the
					// method's result or its exception.
					if (condition1 || is != null)
						is.close();
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			} while (false);
		}

		return o;
	}

	/**
	 * Streams the decoding from one file straight into another without holding the data in memory.
	 */
	public void b64ToBin(File base64File, File binFile) throws ProviderException {
		InputStream is = null;
		OutputStream os = null;
		boolean isReleaseModeTmp = KeyCertInfo.isReleaseMode();
		try {
			is = new FileInputStream(base64File);
			os = new FileOutputStream(binFile);
			Base64Helper.decode(is, os);
		} catch (Exception e) {
			ProviderException pe = new ProviderException(e.getMessage());
			throw pe;
		} finally {
			boolean condition1 = isReleaseModeTmp;
			do {
				try {
					if (condition1) {
						is.close();
					} else if (is != null) {
						is.close();
					} else {
						break;
					}
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			} while (false);
			// The output stream gets its own close block, so an IOException while closing the
			// input does not prevent it from being closed.
			do {
				try {
					if (condition1) {
						os.close();
					} else if (os != null) {
						os.close();
					} else {
						break;
					}
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			} while (false);
		}
	}

	public byte[] b64ToBin(byte[] base64) throws ProviderException {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			Base64InputStream bas64I = new Base64InputStream(bais);
			// Base64 decoding yields at most 3 bytes per 4 input characters, so a buffer as long
			// as the encoded input can hold the result; the bytes returned by one read call are
			// copied out.
			byte[] buf = new byte[base64.length];
			int readed = bas64I.read(buf);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (readed > 0)
				try {
					baos.write(buf, 0, readed);
				} catch (Exception e) {
					// wrapException returns e unchanged, so this rethrows it into the outer catch,
					// which converts it to a ProviderException.
					throw wrapException(e);
				}
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			ProviderException pe = new ProviderException(e.getMessage());
			throw pe;
		}
	}

	public byte[] binToB64(InputStream bin, int lineWidth) throws ProviderException {
		boolean isReleaseModeTmp = KeyCertInfo.isReleaseMode();
		Base64OutputStream base64out = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			// A positive lineWidth selects the line-wrapping constructor; zero or a negative value
			// uses the default one.
			if (lineWidth > 0) {
				base64out = new Base64OutputStream(ps, lineWidth);
			} else {
				base64out = new Base64OutputStream(ps);
			}

			// Input is copied in 32 KiB chunks; outside release mode the loop repeats until read
			// returns -1 and then flushes the encoder.
			byte[] buf = new byte[32 * 1024];
			int count;
			while (true) {
				try {
					if ((count = bin.read(buf)) != -1) {
						base64out.write(buf, 0, count);
						if (isReleaseModeTmp)
							break;
						continue;
					}
				} catch (IOException e) {
					throw wrapException(e);
				}
				base64out.flush();
				break;
			}

			return baos.toByteArray();
		} catch (Exception e1) {
			e1.printStackTrace();
			ProviderException pe = new ProviderException(e1.getMessage());
			throw pe;
		} finally {
			try {
				base64out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public String binToB64(byte[] bin) throws ProviderException {
		byte[] b64;
		try {
			int lineWidth = 16;
			boolean isDebugTmp = KeyCertInfo.isDebugMode();
			boolean debug = Config.isDebug();
			// Width follows both flags: KeyCertInfo debug off with Config debug on gives 1, both
			// off give 0, both on give 0, and KeyCertInfo debug alone keeps 16.
			if (!isDebugTmp) {
				lineWidth = debug ? 1 : 0;
			} else if (debug) {
				lineWidth = 0;
			}
			InputStream inStream = new ByteArrayInputStream(bin);
			b64 = binToB64(inStream, lineWidth);
			// strings[4] is the charset name used to turn the encoded bytes into text; trim
			// removes trailing line breaks left by the encoder.
			return new String(b64, strings[4]).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ProviderException pe = new ProviderException(e.getMessage());
			throw pe;
		}

	}

	@Override
	public byte[] binToB64Bytes(InputStream bin) throws ProviderException {
		boolean isDebugTmp = KeyCertInfo.isDebugMode();
		int lineWidth = 16;
		boolean debug = Config.isDebug();
		if (!isDebugTmp) {
			lineWidth = debug ? 1 : 0;
		} else if (debug) {
			lineWidth = 0;
		}
		byte[] base64 = binToB64(bin, lineWidth);
		return base64;

	}

	/**
	 * Streams the encoding through Base64Helper with its own formatting; no line width is chosen
	 * here.
	 */
	public void binToB64Bytes(InputStream inputStream, OutputStream outStream) throws ProviderException {
		try {
			Base64Helper.encode(inputStream, outStream);
		} catch (Exception e) {
			e.printStackTrace();
			ProviderException pe = new ProviderException(e.getMessage());
			throw pe;
		}
	}

	@Override
	public byte[] hashMessage(byte[] message, SupportedDigestAlgorithm digestAlg) throws ProviderException {
		byte[] hash = null;
		try {
			// digestAlg.toString() must name a JCA digest, otherwise getInstance fails and the
			// error is reported as a ProviderException.
			MessageDigest messageDigest = MessageDigest.getInstance(digestAlg.toString());
			hash = messageDigest.digest(message);
		} catch (Exception e) {
			ProviderException pe = new ProviderException(e.getMessage());
			throw pe;
		}
		return hash;
	}

	@Override
	public byte[] hashMessage(InputStream message, SupportedDigestAlgorithm digestAlg) throws ProviderException {
		boolean isDebugTmp2 = KeyCertInfo.isDebugMode();
		byte[] hash = null;
		try {

			int eof = -1;
			// The stream is read in 100 KiB chunks; in debug mode each chunk is added to the
			// digest until read returns a negative count, and the digest is then finalized. The
			// stream is not closed here.
			byte[] buff = new byte[100 * 1024];
			MessageDigest messageDigest = MessageDigest.getInstance(digestAlg.toString());
			do {
				try {
					if (((eof = message.read(buff)) < 0) || !isDebugTmp2) {
						hash = messageDigest.digest();
						break;
					}
					messageDigest.update(buff, 0, eof);
				} catch (Exception e) {
					throw wrapException(e);
				}
			} while (true);
		} catch (Exception e) {
			ProviderException pe = new ProviderException(e.getMessage());
			throw pe;
		}
		return hash;
	}

	public byte[] hashFile(File file, SupportedDigestAlgorithm digestAlg) throws ProviderException, FileNotFoundException {
		// A missing file raises FileNotFoundException directly, outside the ProviderException
		// wrapping used by hashMessage.
		return this.hashMessage(new FileInputStream(file), digestAlg);
	}

	/**
	 * Rebuilds a JCA PublicKey from the DER encoding of a SubjectPublicKeyInfo, choosing the
	 * KeyFactory by the algorithm name or the algorithm OID. On any failure it prints the
	 * algorithm and format and returns null, so callers get null instead of an exception.
	 */
	PublicKey toPublicKey(SubjectPublicKeyInfo certificate) throws Exception {
		boolean condTmp3 = KeyCertInfo.isReleaseMode();
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(certificate.getEncoded());
		boolean condTmp0 = condTmp3;
		try {
			KeyFactory keyFactory;
			boolean condition;
			// Outside release mode two names are checked first and return immediately; otherwise
			// the OID comparison decides. In release mode the name check against strings[0] is
			// used, or the OID when no name is present.
			if (!condTmp0) {
				if (certificate.getAlgorithm() != null && certificate.getAlgorithm().equalsIgnoreCase(strings[12])) {
					keyFactory = KeyFactory.getInstance(strings[24]);
					return keyFactory.generatePublic(keySpec);
				}
				if (certificate.getAlgorithm() != null && certificate.getAlgorithm().equalsIgnoreCase(strings[0])) {
					keyFactory = KeyFactory.getInstance(strings[18]);
					PublicKey pubKey = keyFactory.generatePublic(keySpec);
					return pubKey;
				}
				condition = certificate.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(strings[19]));
			} else if (certificate.getAlgorithm() != null) {
				condition = certificate.getAlgorithm().equalsIgnoreCase(strings[0]);
			} else {
				condition = certificate.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(strings[19]));
			}
			// For a match, the KeyFactory named by strings[25] is tried first and strings[20] is
			// the fallback if that lookup fails; any other key uses strings[6].
			if (condition) {
				try {
					keyFactory = KeyFactory.getInstance(strings[25]);
				} catch (Exception e) {
					keyFactory = KeyFactory.getInstance(strings[20]);
				}
			} else {
				keyFactory = KeyFactory.getInstance(strings[6]);
			}
			PublicKey pubKey = keyFactory.generatePublic(keySpec);
			return pubKey;
		} catch (Exception e) {
			System.out.println(certificate.getAlgorithm());
			System.out.println(certificate.getFormat());
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean verifySignature(byte[] message, byte[] signature, SupportedSignatureAlgorithm signatureAlg, Certificate certInfo, SupportedDigestAlgorithm retryRsaSignatureDigestAlg) throws ProviderException {
		boolean verified = false;
		certInfo.getInfo().getSubjectPublicKeyInfo();
		boolean isDebugTmp = KeyCertInfo.isDebugMode();
		PublicKey publicKey = null;
		// Names containing strings[11] (or, in debug mode, strings[23]) take the PSS path further
		// down; all others use the plain Signature path.
		boolean cond = signatureAlg.toString().contains(strings[11]);
		if (isDebugTmp && !cond) {
			cond = signatureAlg.toString().contains(strings[23]);
		}
		if (!cond) {
			try {
				publicKey = this.toPublicKey(certInfo.getInfo().getSubjectPublicKeyInfo());
				if (isDebugTmp && signatureAlg == null) {
					throw new ProviderException(strings[9]);
				}
				Signature sigJSS = null;
				try {
					// The default provider is tried first; any exception switches to the provider
					// named by strings[3].
					sigJSS = Signature.getInstance(signatureAlg.toString());
					sigJSS.initVerify(publicKey);
					sigJSS.update(message);
					return sigJSS.verify(signature);
				} catch (Exception e) {
					// Retry with an explicitly named provider
					System.out.println(strings[1]);
					sigJSS = Signature.getInstance(signatureAlg.toString(), strings[3]);
					sigJSS.initVerify(publicKey);
					sigJSS.update(message);
					verified = sigJSS.verify(signature);
					if (!verified) {
						// If the retry also fails to verify, the first exception is rethrown, so a
						// SignatureException reaches the handler below and any other exception
						// reaches the generic one.
						throw e;
					}
					return verified;
				}
			} catch (SignatureException e) {
				if (!isDebugTmp) {
					return false;
				}
				// In debug mode, a failed RSA-style signature can be checked again with the digest
				// the caller supplied, mapped to the matching SHAxwithRSA algorithm; without that
				// digest or such a name the result is false.
				if (retryRsaSignatureDigestAlg == null || !signatureAlg.toString().toLowerCase().contains(strings[2])) {
					System.err.println(e.getMessage());
					return false;
				}
				try {
					Signature sig;
					if (retryRsaSignatureDigestAlg == SupportedDigestAlgorithm.SHA1) {
						sig = Signature.getInstance(SupportedSignatureAlgorithm.SHA1withRSA.toString());
					} else if (retryRsaSignatureDigestAlg == SupportedDigestAlgorithm.SHA256) {
						sig = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_256withRSA.toString());
					} else if (retryRsaSignatureDigestAlg == SupportedDigestAlgorithm.SHA384) {
						sig = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_384withRSA.toString());
					} else if (retryRsaSignatureDigestAlg == SupportedDigestAlgorithm.SHA512) {
						sig = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_512withRSA.toString());
					} else {
						System.err.println(e.getMessage());
						return false;
					}
					sig.initVerify(publicKey);
					sig.update(message);
					verified = sig.verify(signature);
					return verified;
				} catch (Exception e2) {
					// verified is false at this point unless the retry completed, so errors during
					// the retry count as a failed verification.
					return verified;
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
				return verified;
			}
		}
		try {
			publicKey = this.toPublicKey(certInfo.getInfo().getSubjectPublicKeyInfo());
			PSSParameterSpec params;
			cond = signatureAlg.toString().contains(strings[16]);
			if (isDebugTmp && !cond) {
				cond = signatureAlg.toString().equalsIgnoreCase(strings[22]);
			}
			// In debug mode with a matching name, the parameters use MGF1 with SHA-256 and a
			// 32-byte salt; otherwise they use MGF1 with SHA-512 and a 64-byte salt. The trailer
			// field is 1 in both cases.
			if (isDebugTmp && cond) {
				params = new PSSParameterSpec(strings[13], strings[5], MGF1ParameterSpec.SHA256, 0x20, 1);
			} else {
				params = new PSSParameterSpec(strings[7], strings[8], MGF1ParameterSpec.SHA512, 0x40, 1);
			}
			Signature sig = Signature.getInstance(strings[15]);
			// The PSS parameters must be set before initVerify.
			sig.setParameter(params);
			sig.initVerify(publicKey);
			sig.update(message);
			verified = sig.verify(signature);
			return verified;
		} catch (Exception e) {
			e.printStackTrace();
			return verified;
		}

	}

	@Override
	public Signature initVerifySignature(Certificate certInfo, SupportedSignatureAlgorithm signatureAlg) throws ProviderException {
		try {
			PublicKey publicKey = this.toPublicKey(certInfo.getInfo().getSubjectPublicKeyInfo());
			Signature sig = Signature.getInstance(signatureAlg.toString());
			sig.initVerify(publicKey);
			return sig;
		} catch (Exception e) {
			ProviderException pe = new ProviderException(e.getMessage());
			throw pe;
		}

	}

	@Override
	public byte[] encryptKey(byte[] o, Certificate certInfo) throws ProviderException {
		try {
			PublicKey publicKey = this.toPublicKey(certInfo.getInfo().getSubjectPublicKeyInfo());
			Cipher cipher = Cipher.getInstance(strings[17]);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(o);
		} catch (Exception e) {
			ProviderException pe = new ProviderException(e.getMessage());
			throw pe;
		}

	}

	@Override
	public Cipher initCipher(String cipherAlg, Key key, IvParameterSpec iv, int mode) throws ProviderException {
		boolean isDebugTmp = KeyCertInfo.isDebugMode();
		try {
			Cipher cipher = Cipher.getInstance(cipherAlg);
			// Outside debug mode the cipher is returned uninitialized, and the caller must call
			// init itself.
			if (!isDebugTmp) {
				return cipher;
			}
			// Without an IV, a random one of the cipher's block size is generated; the caller can
			// read it back with cipher.getIV().
			if (iv == null) {
				byte[] initVector = new byte[cipher.getBlockSize()];
				SecureRandom randomSecureRandom = SecureRandom.getInstance(strings[10]);
				randomSecureRandom.nextBytes(initVector);
				iv = new IvParameterSpec(initVector);
			}
			cipher.init(mode, key, iv);

			return cipher;

		} catch (Exception e) {
			ProviderException pe = new ProviderException(e.getMessage());
			throw pe;
		}

	}

	public Cipher initCipher(String cipherAlg, int mode, String passwd) throws ProviderException {
		boolean isDebugTmp = KeyCertInfo.isDebugMode();
		try {

			String keyEncAlg = cipherAlg.toUpperCase();
			// Splitting on the empty pattern yields one-character pieces, so algTmp is only the
			// first character of the upper-cased name, for example "A" for "AES/CBC/PKCS5PADDING".
			String algTmp = keyEncAlg.split("")[0];
			// Get the cipher instance
			Cipher cipher = Cipher.getInstance(keyEncAlg);
			// Hash the password to a 256 bit key with SHA-256
			byte[] hash = this.hashMessage(passwd.getBytes(), SupportedDigestAlgorithm.SHA256);
			// Compute the maximal key length for symmetric keys for this
			// algorithm
			int keyLength = -1;
			if (isDebugTmp && algTmp.equals(strings[21])) {
				keyLength = 3 * Cipher.getMaxAllowedKeyLength(strings[14]);
			} else {
				keyLength = Cipher.getMaxAllowedKeyLength(algTmp);
			}
			// Adapt the key from the hash to the length needed for the
			// key encryption algorithm
			byte[] encryptionKeyBytes = Arrays.copyOf(hash, keyLength / 8);
			// Initialize the initialisation vector with zeros
			byte[] initVector = new byte[cipher.getBlockSize()];
			IvParameterSpec iv = new IvParameterSpec(initVector);

			// With a hashed password and an all-zero IV, the same password always yields the same
			// key and IV, so decryption can rebuild the cipher from the password alone.
			// passwd.getBytes() depends on the default charset.
			cipher.init(mode, new SecretKeySpec(encryptionKeyBytes, algTmp), iv);

			return cipher;

		} catch (Exception e) {
			ProviderException pe = new ProviderException(e.getMessage());
			throw pe;
		}

	}

	/**
	 * Returns its argument unchanged; the throw sites that call it rethrow the original exception,
	 * and the surrounding catch turns it into a ProviderException.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}
}
