package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Klasa do pobierania nazw z pakietu zasobow na podstawie adresow URI.
 */
public class LocalizedNames {

	private static ResourceBundle bundle;

	// stale tekstowe przechowywane w postaci zakodowanej
	private static final String[] keys = decodeKeys();

	static {
		bundle = ResourceBundle.getBundle(keys[2]);
	}

	/**
	 * Pobiera nazwe z pakietu zasobow, korzystajac z koncowego fragmentu
	 * sciezki adresu URI.
	 * 
	 * @param uri
	 *            adres URI, ktorego koncowy fragment jest kluczem nazwy
	 * @return nazwa z pakietu zasobow albo nazwa zastepcza, gdy jej brak
	 */
	public static String getLocalizedName(URI uri) {
		String path = uri.getPath();
		String suffix = path.substring(path.lastIndexOf("") + 1, path.length());
		try {
			String name = uri.getPath();
			if (name.equalsIgnoreCase("")) {
				suffix = keys[0];
			}
			return bundle.getString(suffix.toLowerCase());
		} catch (MissingResourceException mrex) {
			return keys[1]+suffix.toUpperCase()+"";
		}
	}

	private static String[] decodeKeys() {
		String[] decoded = new String[3];
		int[] mask = { 24, 119, 97, 105, 124, 55, 13 };
		String block = "";
		int key = 106;
		int count = 0;
		int length = 3;
		int pos = 0;
		// kazdy fragment po pierwszym poprzedza znak z jego dlugoscia
		while (true) {
			char[] chars = block.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += length;
			if (pos >= block.length()) {
				return decoded;
			}
			length = block.charAt(pos);
			pos++;
		}
	}
}
