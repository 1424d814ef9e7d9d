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
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.settings.Settings2;
import pl.com.galmelix.util.base64.Base64Helper;

public class PublicProvider implements CryptoProvider2 {

	/**
	 * Encode byte array {@param input} binary data to Base64 string data
	 * 
	 * @param input
	 * @return Base64 text
	 */
	@Override
	public String binToB64(byte[] input) throws ProviderException {
		input = binToB64Bytes(new ByteArrayInputStream(input));
		try {
			return new String(input, decodedStrings[13]).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * Decode byte arrray Base64 data to byte binary data
	 * 
	 * @param bytes
	 * @return decoded bytes
	 */
	public byte[] b64ToBin(byte[] bytes) throws ProviderException {
		ByteArrayInputStream base64ByteArrayInputStream;
		Base64DecodingStream base64DecodingStream;
		byte[] contentBytes;
		try {
			base64ByteArrayInputStream = new ByteArrayInputStream(bytes);
			base64DecodingStream = new Base64DecodingStream(base64ByteArrayInputStream);
			contentBytes = new byte[bytes.length];

			int count = base64DecodingStream.read(contentBytes);
			ByteArrayOutputStream sw = new ByteArrayOutputStream();
			if (count > 0)
				sw.write(contentBytes, 0, count);
			byte[] bytess = sw.toByteArray();
			return bytess;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		}
	}
 
	/**
	 * Decode Base64 string data to byte binary data
	 * @param str 
	 * @return decoded bytes
	 */
	@Override
	public byte[] b64ToBin(String str) throws ProviderException {
		return b64ToBin(str.getBytes());
	}

	/**
	 * Decode Base64 file content to byte binary data
	 * @param file 
	 * @return decoded bytes
	 */
	public byte[] b64ToBin(File file) throws ProviderException {
		byte[] output = null;
		try (InputStream in = new FileInputStream(file);
				ByteArrayOutputStream os = new ByteArrayOutputStream()) {
			Base64Helper.decode(in, os);
			output = os.toByteArray();
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
		return output;
	}

	/**
	 * Decode Base64 file content into another file
	 * @param in 
	 * @param out 
	 */
	public void b64ToBin(File in, File out) throws ProviderException {
		try(InputStream inputStream = new FileInputStream(in);
				OutputStream outputStream = new FileOutputStream(out)) {
			Base64Helper.decode(inputStream, outputStream);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * Encode stream binary data to Base64 data
	 * 
	 * @param in
	 * @param decorateNumber
	 *            line length passed to the encoding stream, ignored when not positive
	 * @return Base64 bytes
	 */
	public byte[] binToB64(InputStream in, int decorateNumber) throws ProviderException {
		Base64EncodingStream base64Stream = null;
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			PrintStream pw = new PrintStream(outputStream);
			if (decorateNumber > 0)
				base64Stream = new Base64EncodingStream(pw, decorateNumber);
			else
				base64Stream = new Base64EncodingStream(pw);
			byte[] buffer = new byte[32768];
			int n;
			while ((n = in.read(buffer)) != -1) {
				base64Stream.write(buffer, 0, n);
			}
			base64Stream.flush();
			// Convert to byte array
			return outputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		} finally {
			try {
				base64Stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Helper method for binToB64
	 * 
	 * @param in
	 * @return Base64 bytes
	 */
	@Override
	public byte[] binToB64Bytes(InputStream in) throws ProviderException {
		int debugProperty = 0;
		if(Settings2.isDebugMode()) {
			debugProperty = 0;
		} else {
			debugProperty = 16;
		}
		int decorateNumber = debugProperty;
		byte[] Base64Encoded = binToB64(in, decorateNumber);
		return Base64Encoded;
	}

	/**
	 * Encode stream binary data to Base64 data written to the output stream
	 * 
	 * @param in
	 * @param out
	 */
	public void binToB64Bytes(InputStream in, OutputStream out) throws ProviderException {
		try {
			Base64Helper.encode(in, out);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * Compute hash for the message using specified algorithm
	 * @param message 
	 * @param algorithm 
	 * @return message hash
	 */
	@Override
	public byte[] hashMessage(byte[] message, SupportedDigestAlgorithm algorithm) throws ProviderException {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm.toString());
			byte[] messageHash = md.digest(message);
			return messageHash;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * Compute hash for the message using specified algorithm. 
	 * Uses message stream
	 * @param stream 
	 * @param algorithm 
	 * @return message hash
	 */
	@Override
	public byte[] hashMessage(InputStream stream, SupportedDigestAlgorithm algorithm) throws ProviderException {
			try {
				byte[] buffer = new byte[102400];
				int read = 0;
				MessageDigest md = MessageDigest.getInstance(algorithm.toString());
				while( (read = stream.read(buffer)) >= 0) {
					md.update(buffer, 0, read);
				}  
				byte[] messageHash = md.digest();
				return messageHash;
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
		}

	/**
	 * Compute hash for the message using specified algorithm. 
	 * Uses message file
	 * @param file 
	 * @param algorithm 
	 * @return message hash
	 */
	public byte[] hashFile(File file, SupportedDigestAlgorithm algorithm) throws ProviderException, FileNotFoundException {
		InputStream stream = new FileInputStream(file);
		return hashMessage(stream, algorithm);		
	}

	/**
	 * Helper method converting the certificate public key to a Java public key.
	 * 
	 * @param certificate
	 * @return public key or null when it cannot be converted
	 */
	PublicKey toPublicKey(SubjectPublicKeyInfo certificate) throws Exception {
		X509EncodedKeySpec keySpec = null;
		keySpec = new X509EncodedKeySpec(certificate.getEncoded());
		KeyFactory keyFactory = null;
		try {
			if(certificate.getAlgorithm() != null
					&& certificate.getAlgorithm().equalsIgnoreCase(decodedStrings[23]))
			{
				keyFactory = KeyFactory.getInstance(decodedStrings[11]);
				return keyFactory.generatePublic(keySpec);
			} else if (certificate.getAlgorithm() != null 
					&& certificate.getAlgorithm().equalsIgnoreCase(decodedStrings[14])
					){
				keyFactory = KeyFactory.getInstance(decodedStrings[8]);
				return keyFactory.generatePublic(keySpec);
			}else {
				// compare the algorithm OID of the key
				boolean OIDcheck = certificate.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(decodedStrings[21]));
				if(OIDcheck){
					try {
						keyFactory = KeyFactory.getInstance(decodedStrings[22]);
					} catch (Exception e) {
						keyFactory = KeyFactory.getInstance(decodedStrings[25]);
					}
				}
				else {
					keyFactory = KeyFactory.getInstance(decodedStrings[15]);
				}
				return keyFactory.generatePublic(keySpec);
			}
		} catch (Exception e) {
			System.out.println(certificate.getAlgorithm());
			System.out.println(certificate.getFormat());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Verifies the signature of the message using requested algorithm
	 * @param message 
	 * @param signature 
	 */
	@Override
	public boolean verifySignature(byte[] message, byte[] signature,
			SupportedSignatureAlgorithm algorithm, Certificate publicKey, SupportedDigestAlgorithm digestAlgorithm)
					throws ProviderException {
		boolean verified = false;
		PublicKey certificatePublicKey = null;
		
		publicKey.getInfo().getSubjectPublicKeyInfo();
		if(!(algorithm.toString().contains(decodedStrings[4])||algorithm.toString().contains(decodedStrings[24])))
		{
			try {
				certificatePublicKey = toPublicKey(publicKey.getInfo().getSubjectPublicKeyInfo());
				Signature sig = null;
				if(algorithm==null) {
					throw new ProviderException(decodedStrings[20]);
				}
				try {
					sig = Signature.getInstance(algorithm.toString());
					sig.initVerify(certificatePublicKey);
					sig.update(message);
					verified = sig.verify(signature);
					return verified;
				} catch (Exception e) {
					// retry with the explicitly named provider
					System.out.println(decodedStrings[19]);
					sig = Signature.getInstance(algorithm.toString(), decodedStrings[12]);
					sig.initVerify(certificatePublicKey);
					sig.update(message);
					verified = sig.verify(signature);
					if(!verified)
						throw e;
					return verified;
				}
			} catch (SignatureException e) {
				// retry with an RSA signature matching the digest algorithm
				if (digestAlgorithm != null && algorithm.toString().toLowerCase().contains(decodedStrings[3])) {
					try {
						Signature signature2;
						if(digestAlgorithm.equals(SupportedDigestAlgorithm.SHA1)) {
							signature2 = Signature.getInstance(SupportedSignatureAlgorithm.SHA1withRSA.toString());
						} else if(digestAlgorithm.equals(SupportedDigestAlgorithm.SHA256)) {
							signature2 = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_256withRSA.toString());
						} else if(digestAlgorithm.equals(SupportedDigestAlgorithm.SHA384)) {
							signature2 = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_384withRSA.toString());
						} else if(digestAlgorithm.equals(SupportedDigestAlgorithm.SHA512)) {
							signature2 = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_512withRSA.toString());
						} else {
							System.err.println(e.getMessage());
							return false;
						}
						signature2.initVerify(certificatePublicKey);
						signature2.update(message);
						verified = signature2.verify(signature);
						return verified;
					} catch (Exception e2) {
						return verified;
					}
				}
				System.err.println(e.getMessage());
				return false;
			} catch (Exception e) {
				// Exception fallback
				System.err.println(e.getMessage());
				return verified;
			}
		} else {
			// ---------------------------------------
			// PSS -----------------------------------------
			// ---------------------------------------
			try {
				certificatePublicKey = toPublicKey(publicKey.getInfo().getSubjectPublicKeyInfo());
				Signature sig;
				PSSParameterSpec pssSpec;
				if(algorithm.toString().contains(decodedStrings[1])
						|| algorithm.toString().equalsIgnoreCase(decodedStrings[9]))
					pssSpec = new PSSParameterSpec(decodedStrings[10], decodedStrings[18], MGF1ParameterSpec.SHA256, 32, 1);
				else {
					pssSpec = new PSSParameterSpec(decodedStrings[7], decodedStrings[5], MGF1ParameterSpec.SHA512, 64, 1);
				}
				sig = Signature.getInstance(decodedStrings[2]);
				sig.setParameter(pssSpec);
				sig.initVerify(certificatePublicKey);
				sig.update(message);
				verified = sig.verify(signature);
			} catch (Exception e) {
				// Exception fallback
				e.printStackTrace();
			}
		}
		return verified;
	}

	@Override
	public Signature initVerifySignature(Certificate publicKey,
			SupportedSignatureAlgorithm algorithm) throws ProviderException {
		PublicKey certificatePublicKey = null;
		try {
			certificatePublicKey = toPublicKey(publicKey.getInfo().getSubjectPublicKeyInfo());
			Signature sign = Signature.getInstance(algorithm.toString());
			sign.initVerify(certificatePublicKey);
			return sign;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	// specified simmetric key encrypt
	@Override
	public byte[] encryptKey(byte[] simmetricKey, Certificate publicKey) throws ProviderException {
		try {
			PublicKey certificatePublicKey = toPublicKey(publicKey.getInfo().getSubjectPublicKeyInfo());
			Cipher cipher = Cipher.getInstance(decodedStrings[6]);
			cipher.init(Cipher.ENCRYPT_MODE, certificatePublicKey);
			return cipher.doFinal(simmetricKey);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}


	@Override
	public Cipher initCipher(String algorithmWithPadding, Key simmetricKey,
			IvParameterSpec initializationVector, int operationMode)
					throws ProviderException {
		try {
			Cipher cipher = Cipher.getInstance(algorithmWithPadding);

			// generate a random initialization vector when none is given
			if (initializationVector == null) {
				byte[] generatedIV = new byte[cipher.getBlockSize()];
				SecureRandom ivRandom =  SecureRandom.getInstance(decodedStrings[17]);
				ivRandom.nextBytes(generatedIV);
				initializationVector = new IvParameterSpec(generatedIV);
			}

			cipher.init(operationMode, simmetricKey, initializationVector);
			return cipher;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	// --- Simmetric encryption Field ---//
	// the key is derived from the SHA-256 hash of the given text
	public Cipher initCipher(String algorithm, int mode, String filePath) throws ProviderException {
		try {
			Cipher cipher = null;
			algorithm = algorithm.toUpperCase();
			String[] temparray = algorithm.split("");
			String aliases = temparray[0];
			int keyLength = 0;
			cipher = Cipher.getInstance(algorithm);
			byte[] keyBytes = null;
			SecretKeySpec key = null;
			IvParameterSpec iv = null;
			keyBytes = hashMessage(filePath.getBytes(), SupportedDigestAlgorithm.SHA256);
			if (aliases.equals(decodedStrings[16]))
				keyLength = 3 * Cipher.getMaxAllowedKeyLength(decodedStrings[0]);
			else keyLength = Cipher.getMaxAllowedKeyLength(temparray[0]) ;
			//Byte = 8 Bit
			keyBytes = Arrays.copyOf(keyBytes, (keyLength / 8));
			iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
			key = new SecretKeySpec(keyBytes, aliases);
			cipher.init(mode, key, iv);
			return cipher;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}
	// --- Simmetric encryption Field ---//

	
	private static final String[] decodedStrings;

	// decodes the string table: length-prefixed segments XOR-ed with a rotating key
	static {
		String[] strings = new String[26];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 3;
		int position = -1;
		int key = 60;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 42;
					break;
				case 3:
					mask = 68;
					break;
				case 4:
					mask = 123;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 78;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			segmentLength = 3;
			position = -1;
			key = 14;
			lastPart = true;
		}
		decodedStrings = strings;
	}
}
