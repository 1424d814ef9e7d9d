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

import pl.com.galmelix.common.config.CryptoConfig;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.util.base64.Base64Helper;

public class PublicProvider implements CryptoProvider {

	private static final String[] strings;

	static {
		String[] decoded = new String[26];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char segmentLength = '\u0015';
		int index = -1;
		// each segment is followed by the length of the next one
		while (true) {
			index++;
			decoded[count++] = decode(data.substring(index, index + segmentLength), 73);
			index += segmentLength;
			if (index >= dataLength) {
				break;
			}
			segmentLength = data.charAt(index);
		}
		data = "";
		dataLength = data.length();
		segmentLength = '\u0002';
		index = -1;
		while (true) {
			index++;
			decoded[count++] = decode(data.substring(index, index + segmentLength), 124);
			index += segmentLength;
			if (index >= dataLength) {
				break;
			}
			segmentLength = data.charAt(index);
		}
		strings = decoded;
		try {
			if (Security.getProvider(strings[24]) == null) {
				Security.addProvider(new BouncyCastleProvider());
			}
		} catch (Exception e) {
			System.err.println(strings[15] + e.getMessage());
		}
	}

	/**
	 * Restores an encoded string constant.
	 */
	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 41;
				break;
			case 1:
				mask = 96;
				break;
			case 2:
				mask = 87;
				break;
			case 3:
				mask = 74;
				break;
			case 4:
				mask = 5;
				break;
			case 5:
				mask = 11;
				break;
			default:
				mask = 52;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Decodes Base64-encoded string containing binary data.
	 * 
	 * @param b64 Base64-encoded string
	 * @return input data in byte array if decoding has been done successfully
	 * @throws ProviderException Occurs when errors connected to decoding (or other)
	 *                           have occurred
	 */
	@Override
	public byte[] b64ToBin(final String b64) throws ProviderException {
		return b64ToBin(b64.getBytes());
	}

	/**
	 * Decodes Base64-encoded data in the file.
	 * 
	 * @param inputFile - input file containing Base64-encoded data
	 * @return decoded Base64 data in byte array if decoded successfully
	 * @throws ProviderException Occurs when errors connected to decoding have
	 *                           occurred (such as invalid input data, impossible to
	 *                           read from file)
	 */
	public byte[] b64ToBin(final File inputFile) throws ProviderException {
		try (final InputStream in = new FileInputStream(inputFile)) {
			try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				Base64Helper.decode(in, out);
				return out.toByteArray();
			}
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
	}

	/**
	 * Decodes Base64-encoded data from the inputFile and save decoded data to
	 * outputFile.
	 * 
	 * @param inputFile  - input file containing Base64-encoded data
	 * @param outputFile - output file where decoded data is saved
	 * @throws ProviderException Occurs when errors connected to decoding have
	 *                           occurred (such as invalid input data, impossible to
	 *                           read or write from/to file)
	 */
	public void b64ToBin(final File inputFile, final File outputFile) throws ProviderException {
		try (final InputStream in = new FileInputStream(inputFile)) {
			try (final OutputStream out = new FileOutputStream(outputFile)) {
				Base64Helper.decode((FileInputStream) in, out);
			}
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
	}

	/**
	 * Decodes Base64-encoded binary data.
	 * 
	 * @param b64Array - byte array containing Base64-encoded data
	 * @return decoded Base64 data in byte array if decoded successfully
	 * @throws ProviderException Occurs when errors connected to decoding (or other)
	 *                           have occurred
	 */
	public byte[] b64ToBin(final byte[] b64Array) throws ProviderException {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(b64Array);
			Base64DecodingStream b64in = new Base64DecodingStream(in);
			byte[] dest = new byte[b64Array.length];
			int dlen = b64in.read(dest);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (dlen > 0) {
				out.write(dest, 0, dlen);
			}
			return out.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ProviderException(ex.getMessage());
		}
	}

	/**
	 * Encodes binary data.
	 * 
	 * @param inputStreamToEnc - input stream containing binary data
	 * @param wrap             - line length passed to the encoder, or
	 *                         {@code <= 0} for the encoder's default
	 * @return input binary stream encoded in Base64 if encoded successfully
	 * @throws ProviderException Occurs when errors connected to encoding (or other)
	 *                           have occurred
	 */
	public byte[] binToB64(InputStream inputStreamToEnc, int wrap) throws ProviderException {
		Base64EncodingStream out = null;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			PrintStream p = new PrintStream(bout);
			if (wrap > 0) {
				out = new Base64EncodingStream(p, wrap);
			} else
				out = new Base64EncodingStream(p);

			byte[] buf = new byte[32768];
			int len;

			while ((len = inputStreamToEnc.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			return bout.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ProviderException(ex.getMessage());
		} finally {
			try {
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Encodes binary data provided in byte array. The line wrapping is chosen
	 * from the configuration.
	 * 
	 * @param binaryArray - input byte array containing binary data
	 * @return input binary data encoded in Base64 String (might contain "CR/LF" if
	 *         there are any after Base64 algorithm)
	 * @throws ProviderException Occurs when errors connected to encoding (or other)
	 *                           have occurred
	 */
	@Override
	public String binToB64(final byte[] binaryArray) throws ProviderException {
		byte[] result = binToB64(new ByteArrayInputStream(binaryArray),
				CryptoConfig.isBase64WrapDisabled() ? 0 : 16);
		try {
			return new String(result, strings[13]).trim();
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			throw new ProviderException(ex.getMessage());
		}
	}

	/**
	 * Encodes binary stream to Base64 byte array.
	 * 
	 * @param input - input stream containing binary data
	 * @return binary data encoded in Base64 if encoded successfully
	 * @throws ProviderException Occurs when errors connected to encoding (or other)
	 *                           have occurred
	 */
	@Override
	public byte[] binToB64Bytes(final InputStream input) throws ProviderException {
		int wrap = CryptoConfig.isBase64WrapDisabled() ? 0 : 16;
		return binToB64(input, wrap);

	}

	/**
	 * Encodes binary stream to Base64 stream.
	 * 
	 * @param input  - input stream containing binary data
	 * @param output - output stream where Base64-encoded data should be saved
	 */
	public void binToB64Bytes(final InputStream input, final OutputStream output) throws ProviderException {
		try {
			Base64Helper.encode(input, output);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ProviderException(ex.getMessage());
		}
	}

	/**
	 * Generates hash of the message.
	 * 
	 * @param unhashedMessage - binary data
	 * @param algName         - name of the message digest algorithm to be used
	 * @return hashed message in byte array if generated successfully
	 * @throws ProviderException Occurs when errors connected to decoding (or other)
	 *                           have occurred
	 */
	@Override
	public byte[] hashMessage(byte[] unhashedMessage, SupportedDigestAlgorithm algName) throws ProviderException {
		try {
			MessageDigest digest = MessageDigest.getInstance(algName.toString());
			return digest.digest(unhashedMessage);
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
	}

	@Override
	public byte[] hashMessage(InputStream unhashedStream, SupportedDigestAlgorithm algName) throws ProviderException {
		try {
			byte[] buf = new byte[100 * 1024];
			int count;

			MessageDigest digest = MessageDigest.getInstance(algName.toString());

			while ((count = unhashedStream.read(buf)) >= 0) {
				digest.update(buf, 0, count);
			}

			return digest.digest();
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
	}

	/**
	 * Generates hash from the message to be signed contained in the inputFile
	 * 
	 * @param inputFile - file containing binary data to be processed
	 * @param algName   - name of the message digest algorithm to be used
	 * @return binary data with hashed message if generated successfully
	 * @throws ProviderException      Occurs when errors connected to decoding (or
	 *                                other) have occurred
	 * @throws FileNotFoundException
	 */
	public byte[] hashFile(File inputFile, SupportedDigestAlgorithm algName)
			throws ProviderException, FileNotFoundException {
		return hashMessage(new FileInputStream(inputFile), algName);
	}

	/**
	 * Converts the subject public key info to a {@link java.security.PublicKey}
	 * object
	 * 
	 * @param xcert - subject public key info
	 * @return {@link java.security.PublicKey} object if function finished
	 *         successfully, otherwise null
	 */
	PublicKey toPublicKey(SubjectPublicKeyInfo xcert) {
		PublicKey pub = null;
		X509EncodedKeySpec keySpec = null;
		keySpec = new X509EncodedKeySpec(xcert.getEncoded());
		try {
			if (xcert.getAlgorithm() != null && xcert.getAlgorithm().equalsIgnoreCase(strings[21])) {
				KeyFactory factory = KeyFactory.getInstance(strings[23]);
				pub = factory.generatePublic(keySpec);
				return pub;
			}

			if (xcert.getAlgorithm() != null && xcert.getAlgorithm().equalsIgnoreCase(strings[7])) {
				KeyFactory factory = KeyFactory.getInstance(strings[8]);
				pub = factory.generatePublic(keySpec);
				return pub;
			}

			if (xcert.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(strings[0]))) {
				KeyFactory factory;
				try {
					factory = KeyFactory.getInstance(strings[18]);
				} catch (Exception ex) {
					factory = KeyFactory.getInstance(strings[11]);
				}
				pub = factory.generatePublic(keySpec);
			} else {
				KeyFactory factory = KeyFactory.getInstance(strings[9]);
				pub = factory.generatePublic(keySpec);
			}

		} catch (Exception ex) {
			System.out.println(xcert.getAlgorithm());
			System.out.println(xcert.getFormat());
			ex.printStackTrace();
		}

		return pub;
	}

	/**
	 * Verifies digital signature of the message.
	 * 
	 * @param msg    - message (binary) to be verified
	 * @param sig    - signature (binary) to be verified with
	 * @param sigAlg - algorithm to be used with Signature class
	 * @param keyObj - key object
	 * @return true if the signature has been verified successfully
	 * @throws ProviderException Occurs when no algorithm has been given
	 */
	@Override
	public boolean verifySignature(final byte[] msg, final byte[] sig, SupportedSignatureAlgorithm sigAlg,
			Certificate keyObj) throws ProviderException {
		boolean bResult = false;

		if (sigAlg == null) {
			throw new ProviderException(strings[17]);
		}

		if (!(sigAlg.toString().contains(strings[22]) || sigAlg.toString().contains(strings[12]))) {

			try {
				PublicKey kp = toPublicKey(keyObj.getInfo().getSubjectPublicKeyInfo());
				java.security.Signature sig2 = getSignature(sigAlg.toString(), strings[24]);
				sig2.initVerify(kp);
				sig2.update(msg);
				return sig2.verify(sig);
			} catch (Exception ex) {
				System.err.println(ex.getMessage());

			}
		} else {

			try {
				PublicKey kp = this.toPublicKey(keyObj.getInfo().getSubjectPublicKeyInfo());
				PSSParameterSpec pssr = null;

				if (sigAlg.toString().contains(strings[20]) || sigAlg.toString().equalsIgnoreCase(strings[2])) {
					pssr = new PSSParameterSpec(strings[1], strings[4], MGF1ParameterSpec.SHA256, 32, 1);
				} else {

					pssr = new PSSParameterSpec(strings[16], strings[25], MGF1ParameterSpec.SHA512, 64, 1);
				}

				java.security.Signature sig2 = getSignature(strings[19], strings[6]);

				sig2.setParameter(pssr);
				sig2.initVerify(kp);
				sig2.update(msg);
				bResult = sig2.verify(sig);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bResult;
	}

	private Signature getSignature(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		if (Security.getProvider(provider) == null) {
			return java.security.Signature.getInstance(algorithm);
		}
		return java.security.Signature.getInstance(algorithm, provider);
	}

	/**
	 * Inits signature object to verify it.
	 * 
	 * @param keyObj - key object holding the signer's public key to check the
	 *               signature data against.
	 * @param sigAlg - The signature algorithm to be used. Use SignatureAlgorithm
	 *               Enumeration to set this parameter.
	 * @return Signature class instance
	 * @throws ProviderException Occurs when errors connected to decoding (or
	 *                           other) have occurred
	 */
	@Override
	public Signature initVerifySignature(Certificate keyObj, SupportedSignatureAlgorithm sigAlg) throws ProviderException {
		Signature sign = null;

		try {
			PublicKey kp = this.toPublicKey(keyObj.getInfo().getSubjectPublicKeyInfo());
			sign = Signature.getInstance(sigAlg.toString());
			sign.initVerify(kp);
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}

		return sign;
	}

	/**
	 * Encrypts bytes using the public key of the given key object.
	 * 
	 * @param key  - bytes to be encrypted
	 * @param cert - key object which contains the public key used to encrypt
	 * @return encrypted bytes in byte array
	 * @throws ProviderException Occurs when error while using Provider occurred
	 */
	@Override
	public byte[] encryptKey(byte[] key, Certificate cert) throws ProviderException {
		PublicKey rsaKey;

		try {
			rsaKey = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
			Cipher enc = Cipher.getInstance(strings[10]);
			enc.init(Cipher.ENCRYPT_MODE, rsaKey);

			return enc.doFinal(key);
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
	}

	/**
	 * Inits Cipher class for symmetric algorithms.
	 * 
	 * @param blockChain - transformation passed to
	 *                   {@link javax.crypto.Cipher#getInstance(String)}
	 * @param sk         - symmetric key used to encrypt data with this Cipher object
	 * @param iv         - initialization vector to be used. If null is passed, IV
	 *                   will be generated randomly.
	 * @param encMode    - means ENCRYPT or DECRYPT - use one of the values from
	 *                   {@link javax.crypto.Cipher} class (e.g. ENCRYPT_MODE =
	 *                   Cipher.ENCRYPT_MODE)
	 * @return Cipher class instance
	 * @throws ProviderException - error while using Provider occurred
	 */
	@Override
	public Cipher initCipher(String blockChain, Key sk, IvParameterSpec iv, int encMode) throws ProviderException {
		try {
			Cipher c = Cipher.getInstance(blockChain);

			if (iv == null) {
				byte[] ivBytes = new byte[c.getBlockSize()];
				SecureRandom r = SecureRandom.getInstance(strings[5]);
				r.nextBytes(ivBytes);
				iv = new IvParameterSpec(ivBytes);
			}

			c.init(encMode, sk, iv);
			return c;
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
	}

	public Cipher initCipher(String algName, int encMode, String password) throws ProviderException {
		try {
			final String algo = algName.toUpperCase();
			final String algName2 = algo.split("")[0];

			final Cipher cph = Cipher.getInstance(algo);

			byte[] pwdBytes = password.getBytes();
			byte[] pwdHashBytes = hashMessage(pwdBytes, SupportedDigestAlgorithm.SHA256);

			final int keyLen;
			if (algName2.equals(strings[3])) {
				keyLen = Cipher.getMaxAllowedKeyLength(strings[14]) * (1 + 2);
			} else {
				keyLen = Cipher.getMaxAllowedKeyLength(algName2);
			}

			byte[] pwdHashKeyLenBytes = Arrays.copyOf(pwdHashBytes, keyLen >> 3);

			IvParameterSpec iv = new IvParameterSpec(new byte[cph.getBlockSize()]);

			cph.init(encMode, new SecretKeySpec(pwdHashKeyLenBytes, algName2), iv);

			return cph;
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
	}
}
