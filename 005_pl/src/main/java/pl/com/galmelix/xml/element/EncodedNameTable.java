/*
 * Holds a two-entry string table that the static block builds once, and exposes the first entry as
 * TAG_0. decodeBytes passes the second entry and its own arguments to the inherited signBytes.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.elements2.BaseEngine;

public abstract class EncodedNameTable extends BaseEngine {

	public byte[] decodeBytes(String indentation, String encoding) {
		return signBytes(names[1], indentation, encoding);
	}

	private static final String names[];
	public static final String TAG_0;

	// decodes the string table from length-prefixed chunks
	static {
		String table[] = new String[2];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\f';
		int pos = -1;
		while (true) {
			pos++;
			char chars[] = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 4;
					break;

				case 1:
					mask = 120;
					break;

				case 2:
					mask = 33;
					break;

				case 3:
					mask = 82;
					break;

				case 4:
					mask = 108;
					break;

				case 5:
					mask = 127;
					break;

				default:
					mask = 65;
					break;
				}
				// One block only, with key 87 and a first chunk length of 12; masks cycle by index
				// % 7, as in BinaryElement.
				chars[index] = (char) (chars[index] ^ (87 ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = (new String(chars)).intern();
			if ((pos += chunkLength) >= dataLength)
				break;
			chunkLength = data.charAt(pos);
		}
		names = table;
		TAG_0 = names[0];
	}

}
