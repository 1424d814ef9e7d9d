/*
 * Binds a key name to the inherited XML engine and exposes one operation that passes a fixed
 * decoded string, together with a login and password, to the engine's encryptBytes. Two strings
 * are decoded in a single pass at class initialisation: the first becomes the public TEXT and the
 * second is used by loadSignature.
 */
package pl.com.galmelix.signature;

import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class XadesSignature extends AbstractXmlEngine {

	public XadesSignature(String keyName) {
		super();
		this.setKeyName(keyName);
	}

	public byte[] loadSignature(String login, String password) {
		return this.encryptBytes(constants[1], login, password);
	}

	public static final String TEXT;
	private static final String[] constants;
	
	static {
		// decode the obfuscated string constants
		String[] items = new String[2];
		int index = 0;
		String encrypted = "";
		int count = "".length();
		char key = 11;
		int i = -1;
		// Chunk length starts at 11 and each next length is the character following a chunk; every
		// character is XORed with 86 ^ mask, where mask repeats every seven positions.
		while (true) {
			i++;
			String chunk = encrypted.substring(i, i + key);
			char[] charChunk = chunk.toCharArray();
			final int val = 86;
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 77;
						break;
					case 1:
						mask = 81;
						break;
					case 2:
						mask = 23;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 76;
						break;
					default:
						mask = 115;
						break;
				}
				charChunk[j] = (char) (charChunk[j] ^ (val ^ mask));
				j++;
			} while (j < charChunk.length);
			items[index++] = new String(charChunk).intern();
			if ((i += key) < count) {
				key = encrypted.charAt(i);
				continue;
			}
			break;
		}
		constants = items;
		TEXT = constants[0];
   }
}
