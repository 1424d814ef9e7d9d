package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedFiles {

	private static ResourceBundle messages;
	private static final String[] labels;

	static {
		final String[] decoded = new String[3];
		unpack("", '\u0003', 48, decoded, 0);
		labels = decoded;
		messages = ResourceBundle.getBundle(labels[2]);
	}

	public static String localizedFileName(final URI filePath) {

		final String fileName = filePath.getPath();
		final int mode = EngineException.getMode();
		String key = fileName.substring(fileName.lastIndexOf("") + 1, fileName.length());

		try {
			if (mode == 0) {
				return filePath.getPath();
			}
			if (filePath.getPath().equalsIgnoreCase("")) {
				key = labels[0];
			}
			key = messages.getString(key.toLowerCase());
			return key;
		} catch (final MissingResourceException e) {
			return labels[1] + key.toUpperCase() + "";
		}
	}

	/**
	 * Splits a packed string into chunks, each preceded by its length, and decodes them into the target.
	 */
	private static int unpack(final String packed, final char firstLength, final int key,
			final String[] target, int count) {
		int chunkLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			target[count++] = decode(packed.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(position);
		}
	}

	private static String decode(final String chunk, final int key) {
		final int[] mask = {65, 48, 96, 50, 15, 113, 90};
		final char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
