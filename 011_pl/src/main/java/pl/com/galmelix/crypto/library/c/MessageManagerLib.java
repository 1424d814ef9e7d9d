package pl.com.galmelix.crypto.library.c;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManagerLib {
	private static boolean bypass;
	private static final String[] messages;
	// Decodes the packed string table: length-prefixed chunks, XOR-ed with a key and a 7-step mask
	static {
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int offset = -1;
		setBypass(false);
		int key = 80;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 15;
						break;
					case 1:
						mask = 2;
						break;
					case 2:
						mask = 68;
						break;
					case 3:
						mask = 62;
						break;
					case 4:
						mask = 2;
						break;
					case 5:
						mask = 126;
						break;
					default:
						mask = 106;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the remaining entries come from a second block with another key
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u000f';
			offset = -1;
			key = 56;
			lastPart = true;
		}
		messages = decoded;
	}
	public static String getMessage(String key)
	{
		try
		{
			return ResourceBundle.getBundle(MessageManagerLib.class.getName())
				.getString(key);
		}
		catch (MissingResourceException x)
		{
			return messages[1];
		}
	}
	public static int classify(String className)
	{
		boolean b = MessageManagerLib.isActive();
		try {
			int pos = className.equals(messages[0]) ? 1 : 0;
			// when inactive only the first entry is matched
			if (!b) {
				return pos;
			}
			if (pos != 0) {
				return 0;
			}
			if (className.equals(messages[9])) {
				return 1;
			}
			if (className.equals(messages[4])) {
				return 0;
			}
			if (className.equals(messages[7])) {
				return 1;
			}
			if (className.equals(messages[10])) {
				return 2;
			}
			if (className.equals(messages[5])) {
				return 3;
			}
			if (className.equals(messages[8])) {
				return 4;
			}
			if (className.equals(messages[3])) {
				return 2;
			}
			if (className.equals(messages[2])) {
				return 0;
			}
			if (className.equals(messages[6])) {
				return 1;
			}
			return -1;
		} catch (MissingResourceException e) {
			throw rethrow(e);
		}
	}

	public static void setBypass(boolean pBypass) {
		bypass = pBypass;
	}

	public static boolean getBypass() {
		return bypass;
	}

	public static boolean isActive() {
		boolean value = getBypass();

		try {
			return !value;
		} catch (MissingResourceException e) {
			throw rethrow(e);
		}
	}

	private static MissingResourceException rethrow(MissingResourceException X) {
		return X;
	}
}
