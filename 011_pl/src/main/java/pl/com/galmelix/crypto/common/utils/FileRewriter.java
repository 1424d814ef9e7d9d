/*
 * Builds a table of four strings once at class load by decoding packed character data, then uses
 * the table to rewrite text files inside a directory. replaceInFiles lists the given directory,
 * and its path depends on whether EngineException.getConfigKey returns a value. With a key, it
 * recurses into subdirectories and rewrites files whose name equals patterns[2]. Without a key, it
 * handles only the first listed entry. A rewrite reads the whole file, replaces regex matches of
 * patterns[0] with patterns[3], and writes the result back in place using the platform charset.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileRewriter
{
	/**
	 * Indexes 0 to 3 are read; all four are filled by the static block below.
	 */
	private final static String[] patterns;

	static
	{
		// each packed string holds length-prefixed segments; the first
		// segment's length is fixed, the next ones are prefixed by a char
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int segmentLength = 10;
		int key = 21;
		boolean secondPart = false;
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring(pos, pos + segmentLength)
					.toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 109;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 75;
						break;
					case 4:
						mask = 121;
						break;
					case 5:
						mask = 16;
						break;
					default:
						mask = 85;
						break;
				}
				// Each char is XORed with the current key combined with a mask that repeats every
				// 7 positions, so i = 8 uses the same mask as i = 1.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < packed.length())
			{
				segmentLength = packed.charAt(pos);
				pos++;
				continue;
			}
			// When the first packed string runs out, the loop switches once to a second string
			// with its own first length and key; running out a second time ends decoding.
			if (secondPart)
				break;
			secondPart = true;
			packed = "";
			segmentLength = 4;
			key = 90;
			pos = 0;
		}
		patterns = decoded;
	}

	public static void replaceInFiles(String fileName)
			throws Exception
	{
		File file = new File(fileName);
		String configKey = EngineException.getConfigKey();
		// listFiles returns null when the path is not a readable directory, so callers must pass a
		// directory path.
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			boolean matches = files[i].isDirectory();
			if (configKey != null)
			{
				if (matches)
				{
					replaceInFiles(files[i].getAbsolutePath());
					continue;
				}
				matches = files[i].getName().equals(patterns[2]);
			}
			if (matches)
			{
				FileInputStream fis = new FileInputStream(files[i]
						.getAbsolutePath());
				byte ffc[] = new byte[fis.available()];
				fis.read(ffc);
				fis.close();
				String fstr = new String(ffc);
				// replaceAll reads patterns[0] as a regular expression and patterns[3] as a
				// replacement string, where $ and backslash have special meaning.
				fstr = fstr.replaceAll(patterns[0], patterns[3]);
				FileOutputStream fos = new FileOutputStream(
						files[i].getAbsolutePath());
				fos.write(fstr.getBytes());
				fos.close();
			}
			// Without a config key, only the first listed entry is looked at.
			if (configKey == null)
				break;
		}
	}

	public static void main(String[] args) throws Exception
	{
		System.out.println(ByteUtils.toHexString(patterns[1]));
	}
}
