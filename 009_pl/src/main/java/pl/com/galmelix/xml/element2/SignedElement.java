/*
 * Writes a node as bytes through an XmlWriter: one indented string from a table, then the encoded
 * header and body parts when they are set, then a second table string. The two-entry table is
 * built once at class load by decodeStrings, which XORs each character with a key and a
 * seven-value mask.
 */
package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlWriter;

public class SignedElement extends AbstractXmlNode {
	protected UriElement headerSigner = null;
	protected Resource2 bodySigner = null;
	
	public byte[] buildBytes(String tab, String tabInc, String format) {
		// The flag is read once per call, and only a zero value lets the header part be written;
		// the body part does not depend on it.
		int c = Counter.skipFlag();
		XmlWriter w = new XmlWriter(tabInc, format);
			w.writeIndented(tab + strings[0]);
			if (c == 0) {
				if (headerSigner != null) {
					// The header part gets only the indent step, not the current tab, while the
					// body part below gets both.
					w.writeRawBytes(headerSigner.encode(tabInc+"", format));
				}
			}
			if (bodySigner != null) {
				w.writeRawBytes(bodySigner.encode(tab, tabInc+"", format));
			}
			w.writeOpenTag(tab + strings[1]);
		return w.getOutput();
	}
		
	private static final String[] strings = decodeStrings();
	/**
	 * This must stay below strings, because static fields initialize in textual order and reading
	 * strings[1] earlier would hit a null array.
	 */
	public static final String DEFAULT_TAIL = strings[1];

	// Unmasks the packed string block; each chunk is preceded by its length.
	private static String[] decodeStrings() {
		String[] result = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\f';
		int key = 80;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			// a chunk of at most one character is unmasked before the length test
			if (chars.length <= 1) {
				// The mask index restarts at 0 for every chunk, so the first character of each
				// chunk is XORed with 80 ^ 111 = 63.
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
				index++;
			}
			while (index < chars.length) {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
				index++;
			}
			result[count++] = new String(chars).intern();
			// When pos reaches the end of data the table is complete; otherwise the char at pos
			// gives the next chunk length, and pos++ on the next pass steps over it.
			if ((pos += chunkLength) >= dataLength) {
				return result;
			}
			chunkLength = data.charAt(pos);
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 111;
			case 1:
				return 99;
			case 2:
				return 62;
			case 3:
				return 54;
			case 4:
				return 73;
			case 5:
				return 19;
			default:
				return 119;
		}
	}
}
