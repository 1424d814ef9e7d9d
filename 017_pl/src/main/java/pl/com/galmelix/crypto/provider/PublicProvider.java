/*
 * Implements CryptoProvider2 in software with the standard JCA classes: Base64 conversion for
 * strings, byte arrays, files and streams, message digests, signature verification and key
 * encryption with a certificate's public key, and symmetric cipher setup. Public keys are built
 * from a JSS certificate's SubjectPublicKeyInfo by extractPublicKey, which picks a KeyFactory by
 * algorithm name. Algorithm names, the random generator name and an error text come from the
 * static table, which is filled when the class loads. Every failure is rethrown as
 * ProviderException that keeps only the original message.
 */
package pl.com.galmelix.crypto.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.util.base64.Base64Helper;

public class PublicProvider implements CryptoProvider2 {

	/**
	 * Eight entries, filled in slot order 0 to 7; the default case runs first and case 6 publishes
	 * the table.
	 */
	private static final String[] strings;
	static {
		String[] table = new String[8];
		int slot = 0;
		String encoded = "";
		int next = -1;
		decoding: while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int position = 0;
			// each character is masked with a five-value rolling key
			do {
				int mask;
				switch (position % 5) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 53;
					break;
				default:
					mask = 8;
					break;
				}
				// The mask depends on position mod 5; for example, position 4 uses 8.
				chars[position] = (char) (chars[position] ^ mask);
				position++;
			} while (position < chars.length);

			String value = new String(chars).intern();
			switch (current) {
			case 0:
				table[slot] = value;
				slot = 2;
				encoded = "";
				next = 1;
				continue decoding;
			case 1:
				table[slot] = value;
				slot = 3;
				encoded = "";
				next = 2;
				continue decoding;
			case 2:
				table[slot] = value;
				slot = 4;
				encoded = "";
				next = 3;
				continue decoding;
			case 3:
				table[slot] = value;
				slot = 5;
				encoded = "";
				next = 4;
				continue decoding;
			case 4:
				table[slot] = value;
				slot = 6;
				encoded = "";
				next = 5;
				continue decoding;
			case 5:
				table[slot] = value;
				slot = 7;
				encoded = "";
				next = 6;
				continue decoding;
			case 6:
				table[slot] = value;
				strings = table;
				break decoding;
			default:
				table[slot] = value;
				slot = 1;
				encoded = "";
				next = 0;
				continue decoding;
			}
		}
	}

	@Override
	public byte[] b64ToBin(String base64) throws ProviderException {
		try {
			// getBytes uses the platform default charset. The result holds only what one read call
			// returns, into a buffer as long as the input text.
			ByteArrayInputStream input = new ByteArrayInputStream(base64.getBytes());
			Base64DecoderStream base64DecoderStream = new Base64DecoderStream(input);
			byte[] data = new byte[base64.length()];
			int count = base64DecoderStream.read(data);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(data, 0, count);
			return bos.toByteArray();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}

	}

	public byte[] b64ToBin(File base64) throws ProviderException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The whole decoded file is kept in memory; the File, File overload streams to disk
			// instead.
			FileInputStream fis = new FileInputStream(base64);
			Base64Helper.decode(fis, bos);
			fis.close();
			return bos.toByteArray();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	public void b64ToBin(File base64, File output) throws ProviderException{
		try {
			// FileOutputStream creates or truncates the output before the input is opened, so a
			// missing input still leaves an empty output file.
			FileOutputStream fos = new FileOutputStream(output);
			FileInputStream fis = new FileInputStream(base64);
			Base64Helper.decode(fis, fos);
			fis.close();
			fos.close();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	public byte[] b64ToBin(byte[] base64) throws ProviderException {
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(base64);
			Base64DecoderStream base64DecoderStream = new Base64DecoderStream(input);
			byte[] data = new byte[base64.length];
			int count = base64DecoderStream.read(data);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(data, 0, count);
			return bos.toByteArray();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}

	}

	@Override
	public String binToB64(byte[] binary) throws ProviderException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Base64EncoderStream base64EncoderStream = new Base64EncoderStream(new PrintStream(baos), 20);
			base64EncoderStream.write(binary);
			base64EncoderStream.flush();
			// trim removes any leading or trailing whitespace, such as a final line break.
			return baos.toString().trim();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	public String binToB64WithoutReturn(byte[] binary) throws ProviderException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Differs from binToB64 only in using the encoder's one-argument constructor.
			Base64EncoderStream base64EncoderStream = new Base64EncoderStream(new PrintStream(baos));
			base64EncoderStream.write(binary);
			base64EncoderStream.flush();
			return baos.toString().trim();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public byte[] binToB64Bytes(InputStream fis) throws ProviderException {
		// One 1,024,000-byte buffer is reused. Reading goes on while available() reports more
		// bytes, and the whole encoded output is kept in memory.
		byte buffer[] = new byte[1024000];
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Base64EncoderStream base64EncoderStream = new Base64EncoderStream(new PrintStream(baos),1024);
			do {
				base64EncoderStream.write(buffer, 0, fis.read(buffer));
			}while (fis.available() > 0);
			base64EncoderStream.flush();
			return baos.toByteArray();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	public void binToB64Bytes(InputStream fis, OutputStream os) throws ProviderException {
		try {
			Base64Helper.encode(fis, os);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public byte[] binToB64Bytes(byte[] binary) throws ProviderException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Base64EncoderStream base64EncoderStream = new Base64EncoderStream(new PrintStream(baos), 200);
			base64EncoderStream.write(binary);
			base64EncoderStream.flush();
			return baos.toByteArray();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public byte[] hashMessage(byte[] message, SupportedDigestAlgorithm digestAlgorithm)
			throws ProviderException {
		try {
			byte[] digest = null;
			// The enum's toString must be a name that MessageDigest accepts; otherwise the
			// NoSuchAlgorithmException is wrapped.
			MessageDigest md = MessageDigest.getInstance(digestAlgorithm.toString());
			digest = md.digest(message);
			return digest;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public byte[] hashMessage(InputStream is, SupportedDigestAlgorithm digestAlgorithm)
			throws ProviderException {
		int flag = KeyCertInfo.mode;

		try {
			byte[] buffer = new byte[102400];
			MessageDigest md = MessageDigest.getInstance(digestAlgorithm.toString());
			int length;

			// Reads 100 KiB chunks until read returns -1. When mode is not 0, the loop stops
			// before the first update, so the digest is of empty input.
			while((length = is.read(buffer)) >= 0) {
				if(flag != 0) {
					break;
				}
				md.update(buffer, 0, length);
			}

			return md.digest();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * FileNotFoundException escapes unwrapped, because the stream is opened outside any try block.
	 */
	public byte[] hashFile(File file, SupportedDigestAlgorithm digestAlgorithm)
			throws ProviderException, FileNotFoundException {
		FileInputStream fileInputStream = new FileInputStream(file);
		return hashMessage(fileInputStream, digestAlgorithm);
	}

	/**
	 * X509EncodedKeySpec takes the DER-encoded SubjectPublicKeyInfo. When mode is 0, the factory
	 * is strings[2] if the algorithm matches it ignoring case, else strings[1] if that matches,
	 * else strings[3]; when mode is not 0, the strings[2] comparison alone chooses between
	 * strings[1] and strings[3].
	 */
	private PublicKey extractPublicKey(SubjectPublicKeyInfo certificate)
			throws Exception {
		int flag = KeyCertInfo.mode;
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(certificate.getEncoded());
		boolean matches = certificate.getAlgorithm().equalsIgnoreCase(strings[2]);
		KeyFactory keyFactory;
		if(flag == 0) {
			if(matches) {
				keyFactory = KeyFactory.getInstance(strings[2]);
				return keyFactory.generatePublic(keySpec);
			}
			matches = certificate.getAlgorithm().equalsIgnoreCase(strings[1]);
		}

		if(matches) {
			keyFactory = KeyFactory.getInstance(strings[1]);
		} else {
			keyFactory = KeyFactory.getInstance(strings[3]);
		}

		return keyFactory.generatePublic(keySpec);
	}

	@Override
	public boolean verifySignature(byte[] message, byte[] signature,
			SupportedSignatureAlgorithm signatureAlgorithm,
			Certificate key_info)
					throws ProviderException {
		try {
			SupportedSignatureAlgorithm algorithm = signatureAlgorithm;
			// The ProviderException for a null algorithm is caught below and rewrapped with the
			// same message.
			if (KeyCertInfo.mode == 0) {
				if (signatureAlgorithm == null) {
					throw new ProviderException(strings[5]);
				}

				algorithm = signatureAlgorithm;
			}

			Signature rsa = Signature.getInstance(algorithm.toString());
			rsa.initVerify(extractPublicKey(key_info.getInfo().getSubjectPublicKeyInfo()));
			// The whole message goes in one update call; for streamed data use initVerifySignature
			// and feed update yourself.
			rsa.update(message);
			return rsa.verify(signature);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public Signature initVerifySignature(Certificate key_info,
			SupportedSignatureAlgorithm signatureAlgorithm)
					throws ProviderException {
		try {
			PublicKey publicKey = extractPublicKey(key_info.getInfo().getSubjectPublicKeyInfo());
			Signature rsa = Signature.getInstance(signatureAlgorithm.toString());
			rsa.initVerify(publicKey);
			return rsa;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public byte[] encryptKey(byte[] sessionKey, Certificate key_info)
			throws ProviderException {
		try {
			PublicKey publicKey = extractPublicKey(key_info.getInfo().getSubjectPublicKeyInfo());
			Cipher cipher = Cipher.getInstance(strings[4]);
			// Cipher.PUBLIC_KEY is 1, the same int as ENCRYPT_MODE, so the session key is
			// encrypted with the certificate's public key using the strings[4] transformation.
			cipher.init(Cipher.PUBLIC_KEY, publicKey);
			byte[] writeBytes = cipher.doFinal(sessionKey);
			return writeBytes;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public Cipher initCipher(String algorithm, Key key, IvParameterSpec iv,
			int mode) throws ProviderException {
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			// When mode is 0, a null IV is replaced by block-size random bytes from the
			// SecureRandom named strings[0]; the caller can read it back with getIV. When mode is
			// not 0, the cipher is returned uninitialised.
			if (KeyCertInfo.mode == 0) {
				if (iv == null) {
					byte[] iv_bytes = new byte[cipher.getBlockSize()];
					SecureRandom.getInstance(strings[0]).nextBytes(iv_bytes);
					iv = new IvParameterSpec(iv_bytes);
				}

				cipher.init(mode, key, iv);
			}

			return cipher;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	public Cipher initCipher(String algorithm, int mode, String pass)
			throws ProviderException {
		try {
			algorithm = algorithm.toUpperCase();
			String name = algorithm.split("")[0];
			Cipher cipher = Cipher.getInstance(algorithm);

			// The key material is the SHA-256 digest of the password's default-charset bytes, 32
			// bytes long.
			byte[] passwordHash = hashMessage(pass.getBytes(),
					SupportedDigestAlgorithm.SHA256);

			int maxKeyLen = 0;
			if (KeyCertInfo.mode == 0) {
				// For the name equal to strings[6], the limit is the one for strings[7], tripled.
				if (name.equals(strings[6])) {
					maxKeyLen = Cipher.getMaxAllowedKeyLength(strings[7]) * 3;
				} else {
					maxKeyLen = Cipher.getMaxAllowedKeyLength(name);
				}
			}else {
				maxKeyLen = Cipher.getMaxAllowedKeyLength(name);
			}

			// The bit limit is shifted right by 3 to get bytes: 256 gives 32 bytes (the whole
			// hash), 128 gives the first 16, and a larger limit pads with zero bytes.
			byte[] key = Arrays.copyOf(passwordHash, maxKeyLen >> 3);
			// The IV is all zeros, so the same password and algorithm always yield the same key
			// and IV.
			byte[] iv = new byte[cipher.getBlockSize()];
			IvParameterSpec ivspec = new IvParameterSpec(iv);

			SecretKeySpec keyspec = new SecretKeySpec(key, name);

			cipher.init(mode, keyspec, ivspec);
			return cipher;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}

	}
}
