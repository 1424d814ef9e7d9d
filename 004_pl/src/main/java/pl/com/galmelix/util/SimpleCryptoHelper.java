package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCryptoHelper {

	public static final String TR_AES_CTR_NoPadding = "AES/CTR/NoPadding";
	public static final String TR_AES_GCM_NoPadding = "AES/GCM/NoPadding";
	
	private static final String ALGORITHM = "AES";
	private static final int GCM_TAG_LENGTH = 128;
	
	private String transformation = null;
	private SecretKey key = null;
	private AlgorithmParameterSpec iv = null;
	private boolean ivUsed = false;
	
	public SimpleCryptoHelper(String transformation, SecretKey key, AlgorithmParameterSpec iv) {
		ParameterValidator.assertNotEmpty("transformation", transformation);
		ParameterValidator.assertNotNull("key", key);
		ParameterValidator.assertNotNull("", iv);
		init(transformation, key, iv);
	}

	public SimpleCryptoHelper(String transformation, byte[] key, byte[] iv) {
		ParameterValidator.assertNotEmpty("transformation", transformation);
		ParameterValidator.assertNotNull("key", key);
		ParameterValidator.assertNotNull("", iv);
		
		if ( TR_AES_GCM_NoPadding.equals( transformation) ) {
	        AlgorithmParameterSpec gcmSpec = new GCMParameterSpec(128, iv);
	        init(transformation, new SecretKeySpec( key,  ALGORITHM), gcmSpec);
		} else {
	        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
	        init(transformation, new SecretKeySpec(key, ALGORITHM), ivSpec);
		}
		
        
	}
	
	private void init(String transformation, SecretKey key, AlgorithmParameterSpec iv) {
		this.transformation = transformation;
		this.key = key;
		this.iv =  iv;
	}
	
	public byte[] load(File file)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IOException {
		ivUsed = true;
		return load(file, transformation, key, iv);
	}

	public byte[] load(File file, byte[] iv)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IOException {
		AlgorithmParameterSpec paramSpec;
		if ( TR_AES_GCM_NoPadding.equals( transformation) ) {
	        paramSpec = new GCMParameterSpec(128, iv);
		} else {
			paramSpec = new IvParameterSpec(iv);
		}

		this.iv = paramSpec;
		ivUsed = true;
		return load(file, transformation, key, paramSpec );
	}

	public void save(File file, byte[] content)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IOException {
		if (ivUsed) {
			throw new InvalidAlgorithmParameterException("The initialization vector has already been used; pass a new one");
		}
		ivUsed = true;
		save(file, transformation, key, iv, content);
	}

	public void save(File file, byte[] content, byte[] iv)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IOException {
		AlgorithmParameterSpec paramSpec;
		if ( TR_AES_GCM_NoPadding.equals( transformation) ) {
	        paramSpec = new GCMParameterSpec(128, iv);
		} else {
			paramSpec = new IvParameterSpec(iv);
		}

		this.iv = paramSpec;
		ivUsed = true;
		save(file, transformation, key, paramSpec, content );
	}
	
	/**
	 * Loads content of provided file, &lt;b&gt;decrypts&lt;/b&gt; it and returns the result.<br/>
	 * Initializes the cipher with provided 'iv' parameters.
	 * 
	 * @param file
	 *            - file to be loaded and decrypted
	 * @param transformation
	 *            - transformation settings of the cipher, e.g. 'AES/CTR/NoPadding', 'AES/GCM/NoPadding'
	 * @param key
	 *            - decryption key
	 * @param iv
	 *            - initialization vector parameters. Must not be re-used.
	 * @return decrypted content of the file
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public static byte[] load(File file, String transformation, SecretKey key, AlgorithmParameterSpec iv)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IOException {
		ParameterValidator.assertNotNull("file", file);
		ParameterValidator.assertNotEmpty("transformation", transformation);
		ParameterValidator.assertNotNull("key", key);
		ParameterValidator.assertNotNull("", iv);
		
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		
		Cipher cipher = Cipher.getInstance(transformation);

		// init
		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		
		try (InputStream in = new CipherInputStream( Files.newInputStream( file.toPath() ), cipher ) ) {
			FileUtil.copy(in, result);
		}
		
		return result.toByteArray();
	}

	/**
	 * Encrypts and saves provided content as encrypted file.<br/>
	 * Uses initialization vector parameters for the cipher.<br/>
	 * Can be loaded using {@link #load(File, String, SecretKey, AlgorithmParameterSpec)} with proper Cipher settings.
	 * 
	 * @param file
	 *            - where the file will be saved
	 * @param transformation
	 *            - transformation settings of the cipher, e.g. 'AES/CTR/NoPadding', 'AES/GCM/NoPadding'
	 * @param key
	 *            - encryption key
	 * @param iv
	 *            - initialization vector parameters. Must not be re-used.
	 * @param content
	 *            - bytes that represent content that will be encrypted and saved to the file
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IOException
	 */
	public static void save(File file, String transformation, SecretKey key, AlgorithmParameterSpec iv, byte[] content)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IOException {
		ParameterValidator.assertNotNull("file", file);
		ParameterValidator.assertNotEmpty("transformation", transformation);
		ParameterValidator.assertNotNull("key", key);
		ParameterValidator.assertNotNull("", iv);
		ParameterValidator.assertNotNull("content", content);

		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);

		try (InputStream in = new CipherInputStream( new ByteArrayInputStream(content), cipher ) ) {
			try (OutputStream out = Files.newOutputStream( file.toPath() ) ) {
				FileUtil.copy(in, out);
			}
		}
		
	}

	/**
	 * Creates an array of random bytes, e.g. for a key or an initialization vector.
	 * 
	 * @param size
	 *            - number of bytes
	 * @return random bytes
	 */
	public static byte[] createRandomKey(int size) {
		byte[] result = new byte[size];

		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(result);

		return result;
	}
	
	public static GCMParameterSpec generateGCMParameterSpec(byte[] iv) {
		return new GCMParameterSpec(128, iv);
	}

	public static void main(String[] args) {
		byte[] bKey = createRandomKey(32);
		byte[] bIv = createRandomKey(16);

		String tr = "AES/CTR/NoPadding";
		File file = new File("C:\\safeFaile.dat");
		
		try {
			SecretKey key = new SecretKeySpec(bKey, ALGORITHM);

			AlgorithmParameterSpec iv = null;
			if ( TR_AES_GCM_NoPadding.equals(tr) ) {
				iv = generateGCMParameterSpec(bIv);
			} else {
				iv = new IvParameterSpec(bIv);
			}
			
			String plain = "Test.";
			for (int i = 0; i < 2; i++) {
				plain = plain + plain;
			}
			System.out.println(plain);
			byte[] data = plain.getBytes();
			
			save(file, tr, key, iv, data);

			System.out.println("Key:");
			for (int i = 0; i < bKey.length; i++) {
				System.out.print(bKey[i]);
				System.out.print(", ");
			}
			System.out.println();

			System.out.println("");
			for (int i = 0; i < bIv.length; i++) {
				System.out.print(bIv[i]);
				System.out.print(", ");
			}
			System.out.println();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.out.println();
		
		try {
			SecretKey key = new SecretKeySpec(bKey, ALGORITHM);

			AlgorithmParameterSpec iv = null;
			if ( TR_AES_GCM_NoPadding.equals(tr) ) {
				iv = generateGCMParameterSpec(bIv);
			} else {
				iv = new IvParameterSpec(bIv);
			}
			
			byte[] data = load(file, tr, key, iv );
			
			String value = new String(data);
			System.out.println(value);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
}
