package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A static class that allows for
 * local representation in the program's GUI of file
 * names stored as URLs.
 */
public class FileNameLocalizer {
	
	private static ResourceBundle	messages;

	private static final String lookupTable[];

	/**
	 * Generates a locale-sensitive file name.
	 * This method is used to obtain locale-specific, human-readable
	 * file names for known paths/files.
	 * 
	 * @param url url of the current
	 *          files
	 * @return localized name of the current
	 *         file
	 */
	public static String localizeFileName(URI url) {
		String file = url.getPath();
		file = file.substring(file.lastIndexOf("") + 1, file.length());
		try {
			file = url.getPath().equalsIgnoreCase("") ? lookupTable[1] : file;
			return messages.getString(file.toLowerCase());
		} catch (java.util.MissingResourceException e) {
			return lookupTable[0] + file.toUpperCase() + "";
		}
	}
	
	// Decodes the packed lookup strings, a run of length-prefixed chunks
	static {
		String[] keys = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000f';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 101;
						break;
					case 1:
						mask = 89;
						break;
					case 2:
						mask = 73;
						break;
					case 3:
						mask = 47;
						break;
					case 4:
						mask = 81;
						break;
					case 5:
						mask = 69;
						break;
					default:
						mask = 41;
						break;
				}
				chars[index] = (char) (chars[index] ^ (74 ^ mask));
				index++;
			} while (index < chars.length);
			keys[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		lookupTable = keys;
		messages = ResourceBundle.getBundle(lookupTable[2]);
	}
	
}
