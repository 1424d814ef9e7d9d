package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileCipher
{
	//	Constants
	private static final String	strings[];

	//	Decodes the obfuscated string table, read from two length-prefixed parts
	static
	{
		String strs[] = new String[20];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0011';
		int pos = -1;
		int keyBase = 22;
		boolean secondPart = false;
		while(true)
		{
			pos++;
			char chars[] = encoded.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch(index % 7)
				{
					case 0:
						mask = 127;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 119;
						break;
					case 3:
						mask = 109;
						break;
					case 4:
						mask = 31;
						break;
					case 5:
						mask = 84;
						break;
					default:
						mask = 90;
						break;
				}
				chars[index] = (char)(chars[index] ^ (keyBase ^ mask));
				index++;
			}
			while(index < chars.length);

			strs[count++] = new String(chars).intern();
			if((pos += partLength) < encodedLength)
			{
				partLength = encoded.charAt(pos);
				continue;
			}
			if(secondPart) break;

			encoded = "";
			encodedLength = "".length();
			partLength = '\u0003';
			pos = -1;
			keyBase = 83;
			secondPart = true;
		}
		strings = strs;
		defaultTransformation = strings[19];
	}
	public static final String	defaultTransformation;
	//	Instance variables
	private String				transformation	= null;
	private SecretKey			key				= null;
	private IvParameterSpec		ivSpec			= null;

	//	Interface
	public FileCipher(String transformation, SecretKey key, IvParameterSpec ivSpec)
	{
		ParameterValidator.assertNotNull(strings[10], transformation);
		ParameterValidator.assertNotNull(strings[18], key);
		ParameterValidator.assertNotNull(strings[1], ivSpec);

		this.transformation = transformation;
		this.key = key;
		this.ivSpec = ivSpec;
	}

	public byte [] decrypt(File file) throws NoSuchAlgorithmException, NoSuchProviderException,
					NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
					IOException
	{
		return decrypt(file, this.transformation, this.key, this.ivSpec);
	}

	public void encrypt(File file, byte [] bytes) throws NoSuchAlgorithmException,
					NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
					InvalidAlgorithmParameterException, IOException
	{
		encrypt(file, this.transformation, this.key, this.ivSpec, bytes);
	}

	public static byte [] decrypt(File file, String transformation, SecretKey key,
					IvParameterSpec ivSpec) throws NoSuchAlgorithmException, NoSuchProviderException,
					NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
					IOException
	{
		ParameterValidator.assertNotNull(strings[11], file);
		ParameterValidator.assertNotNull(strings[5], transformation);
		ParameterValidator.assertNotNull(strings[14], key);
		ParameterValidator.assertNotNull(strings[2], ivSpec);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

		InputStream input = null;
		OutputStream output = null;
		try
		{
			input = new FileInputStream(file);
			output = new CipherOutputStream(bos, cipher);
			FileUtil.copy(input, output);
		}
		finally
		{
			if(input != null) input.close();
			if(output != null) output.close();
		}

		return bos.toByteArray();
	}

	public static void encrypt(File file, String transformation, SecretKey key,
					IvParameterSpec ivSpec, byte [] bytes) throws NoSuchAlgorithmException,
					NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
					InvalidAlgorithmParameterException, IOException
	{
		ParameterValidator.assertNotNull(strings[6], file);
		ParameterValidator.assertNotNull(strings[5], transformation);
		ParameterValidator.assertNotNull(strings[14], key);
		ParameterValidator.assertNotNull(strings[2], ivSpec);
		ParameterValidator.assertNotNull(strings[3], bytes);

		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

		InputStream input = null;
		OutputStream output = null;
		try
		{
			input = new CipherInputStream(new ByteArrayInputStream(bytes), cipher);
			output = new FileOutputStream(file);
			FileUtil.copy(input, output);
		}
		finally
		{
			if(input != null) input.close();
			if(output != null) output.close();
		}
	}

	public static byte [] randomBytes(int size)
	{
		byte [] bytes = new byte [size];
		SecureRandom secureRandom = new SecureRandom();
		for(int i = 0; i < bytes.length; i++)
			bytes[i] = (byte)secureRandom.nextInt(256);

		return bytes;
	}

	//	Internal
	public static void main(String [] args)
	{
		byte [] keyBytes = randomBytes(16);
		byte [] ivBytes = randomBytes(16);
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, strings[16]);
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

			String msg = strings[9];
			for(int i = 0; i < 9; i++)
			{
				msg += msg;
			}
			System.out.println(msg);
			byte [] msgBytes = msg.getBytes();

			encrypt(new File(strings[17]), strings[0], keySpec, ivSpec, msgBytes);
			System.out.println(strings[12]);
			for(int i = 0; i < keyBytes.length; i++)
			{
				System.out.print(keyBytes[i] + strings[7]);
			}
			System.out.println();
			System.out.println(strings[8]);
			for(int i = 0; i < ivBytes.length; i++)
			{
				System.out.print(ivBytes[i] + strings[13]);
			}
			System.out.println();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		System.out.println();

		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, strings[15]);
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

			byte [] msgBytes = decrypt(new File(strings[4]), strings[19], keySpec, ivSpec);
			String msg = new String(msgBytes);
			System.out.println(msg);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
