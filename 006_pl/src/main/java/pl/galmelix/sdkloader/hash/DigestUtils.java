package pl.galmelix.sdkloader.hash;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;

public class DigestUtils
{
	private static final String[] strings;
	// decodes the class's string table; each chunk is prefixed by its length
	static
	{
		String[] decoded = new String[7];
		int stringId = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0005';
		int position = -1;
		boolean lastPart = false;
		while (true)
		{
			position++;
			char[] stringCharArray = encoded.substring(position, position + chunkLength).toCharArray();
			int stringPosition = 0;
			do
			{
				int key;
				switch (stringPosition % 7)
				{
					case 0:
						key = 71;
						break;
					case 1:
						key = 38;
						break;
					case 2:
						key = 11;
						break;
					case 3:
						key = 32;
						break;
					case 4:
						key = 103;
						break;
					case 5:
						key = 43;
						break;
					default:
						key = 85;
						break;
				}
				stringCharArray[stringPosition] ^= (char) key;
				stringPosition++;
			}
			while (stringPosition < stringCharArray.length);
			decoded[stringId++] = new String(stringCharArray).intern();
			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0011';
			position = -1;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * Convert array of bytes to string of hex data
	 */
	public static String toHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(2 * bytes.length);
		for (byte b : bytes)
		{
			int v = b & 0xFF;

			if (v < 16)
			{
				sb.append('0');
			}

			sb.append(Integer.toHexString(v));
		}

		return sb.toString().toUpperCase();
	}

	/**
	 * Convert string with hex data to byte array
	 */
	public static byte[] fromHex(String hexes)
	{
		byte[] digest = new byte[hexes.length() / 2];
		for (int n = 0; n < digest.length; n++)
		{
			int segment = Integer.parseInt(hexes.substring(2 * n, 2 * n + 2), 16);
			digest[n] = (byte) segment;
		}
		return digest;
	}

	/**
	 * Will use an DigestInputStream wrapper on the given input stream to
	 * compute digest checksum.
	 * 
	 * Method will close the input stream passed as argument after reading all
	 * data from it.
	 * 
	 * @param algorithm
	 *            digest algorithm
	 * @param is
	 *            input stream
	 * @return digest bytes or null if error occurred
	 */
	public static byte[] digestStream(DigestAlgorithm algorithm, InputStream is)
	{
		try (DigestInputStream dis = new DigestInputStream(is, MessageDigest.getInstance(algorithm.getAlgorithmName())))
		{
			final int BUFFER_SIZE = 4096;
			byte[] buffer = new byte[BUFFER_SIZE];

			while (dis.read(buffer) != -1)
			{
				// do nothing
			}
			return dis.getMessageDigest().digest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] digestFile(DigestAlgorithm algorithm, File file) throws FileNotFoundException
	{
		FileInputStream fis = new FileInputStream(file);
		return digestStream(algorithm, fis);
	}

	/**
	 * Returns message digest as byte array. Algorithms are available in
	 * {@link DigestAlgorithm} enum.
	 * 
	 * @return digest bytes or null if digest throws exception
	 */
	public static byte[] digestStrings(DigestAlgorithm algorithm, String... strings)
	{
		StringBuilder builder = new StringBuilder();
		for (String item : strings)
		{
			if (item != null)
			{
				builder.append(item);
			}
		}
		try
		{
			return digestStream(algorithm,
					new ByteArrayInputStream(builder.toString().getBytes(DigestUtils.strings[3])));
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}

	public static void main(String args[])
	{
		byte[] b = digestStrings(DigestAlgorithm.SHA256, strings[0], null, strings[2]);
		byte[] b1 = digestStrings(DigestAlgorithm.SHA1, strings[4], null, strings[1], strings[6]);
		System.out.println(toHex(b));
		System.out.println(toHex(b1));
		System.out.println(strings[5] + Arrays.equals(b1, fromHex(toHex(b1))));
	}
}
