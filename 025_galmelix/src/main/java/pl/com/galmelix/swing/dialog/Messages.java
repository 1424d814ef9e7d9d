package pl.com.galmelix.swing.dialog;

import java.util.ResourceBundle;

/**
 * This class looks up application messages in a resource bundle.
 */

class Messages {

	public static final String title;

	private static final String[] keys;

	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int length = packed.length();
		char chunkLength = '\u001e';
		int position = -1;
		// the packed string holds the entries one after another, each further one preceded by its length
		while (true) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength));
			if ((position += chunkLength) < length) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		keys = decoded;
		title = Messages.keys[1];
	}

	// XOR decoding of an encoded string constant
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 59;
				break;
			case 1:
				mask = 33;
				break;
			case 2:
				mask = 31;
				break;
			case 3:
				mask = 23;
				break;
			case 4:
				mask = 107;
				break;
			case 5:
				mask = 100;
				break;
			default:
				mask = 26;
				break;
			}
			chars[index] = (char) (chars[index] ^ (41 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * This method returns the part of the class name used as a key prefix.
	 * @param cls - instance.
	 * @return java.lang.String
	 */
	private static String c_Name(Class<?> cls) {
		String name = cls.getName();
		return name.substring((name.lastIndexOf("") + 1));
	}

	public static String getMessage(String name) {
		return getMessageFor(null, name);
	}


	/**
	 * This method loads specific java.lang.String.
	 * @param cls - instance.
	 * @param name - java.lang.String name in bundle.
	 * @return java.lang.String for bundle.
	 * @throws java.util.MissingResourceException
	 */
	public static String getMessageFor(Class<?> cls, String name) {
		ResourceBundle b = ResourceBundle.getBundle(keys[0]);
		if (cls != null) {
			return b.getString(c_Name(cls) + "" + name);
		} else {
			return b.getString("" + name);
		}
	}
}
