package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource lookup backed by a resource bundle.
 */
public class ResourceLookup
{
	private static ResourceBundle bundle;
	private static final String[] texts;
	
	// Decodes the packed string table, then loads the bundle.
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0003';
		int pos = -1;
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 34;
						break;
					case 1:
						mask = 93;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 30;
						break;
					case 4:
						mask = 81;
						break;
					case 5:
						mask = 78;
						break;
					default:
						mask = 78;
						break;
				}
				chars[i] = (char) (chars[i] ^ (109 ^ mask));
				i++;
			}
			while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		texts = decoded;
		bundle = ResourceBundle.getBundle(texts[2]);
	}

	/**
	 * Resolves the text for the last segment of the URI path from the resource bundle.
	 * @param uri - resource URI.
	 * @return name - converted string.
	 */
	public static String resolveName(URI uri)
	{
		String name = "";
		try
		{
			name = uri.getPath().substring(uri.getPath().lastIndexOf("") + 1, uri.getPath().length());
			name = uri.getPath().equalsIgnoreCase("") ? texts[0] : name;
			name = bundle.getString(name.toLowerCase());
		}
		catch (MissingResourceException e)
		{
			name = texts[1] + name.toUpperCase() + "";
		}
		return name;
	}
}
