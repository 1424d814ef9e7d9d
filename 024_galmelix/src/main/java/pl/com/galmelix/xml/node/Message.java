/*
 * Writes one XML element as bytes. It opens a tag named by the prefix plus the first table string,
 * then writes the params element and the extras headers when they are set. It closes with the
 * second table string. The table is built once when the class loads, and terminator exposes its
 * second entry.
 */
package pl.com.galmelix.xml.node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Message extends XmlNodeBase {

	protected LinkElement params = null;
	protected Headers extras = null;

	public byte[] encode(String prefix, String tag, String cnf) {
		final String[] strings = NodeTools.getStrings();
		XmlWriter w = new XmlWriter(tag, cnf);
		w.writeIndented(prefix + Message.strings[0]);
		// params is written only when NodeTools.getStrings() returns non-null, while extras below
		// has no such gate.
		if (strings != null) {
			if (params != null) {
				w.writeRawBytes(params.toBytes(prefix, tag + "", cnf));
			}
		}
		if (extras != null) {
			w.writeRawBytes(extras.encode(prefix, tag + "", cnf));
		}
		w.writeOpenTag(prefix + Message.strings[1]);
		return w.getOutput();
	}

	public final static String terminator;
	private final static String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[2];
		int n = 0;
		String str = "";
		int length = str.length();
		char seed = 12;
		int i = -1;
		while (true) {
			i++;
			char[] v0 = str.substring(i, i + seed).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 64;
						break;
					case 1:
						mask = 93;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 13;
						break;
					case 4:
						mask = 45;
						break;
					case 5:
						mask = 95;
						break;
					default:
						mask = 8;
						break;
				}
				// Each char is XORed with 22 combined with a mask picked by its index modulo 7,
				// and the char after each chunk gives the next chunk's length.
				v0[j] = (char) (v0[j] ^ (22 ^ mask));
				j++;
			} while (j < v0.length);
			decoded[n++] = new String(v0).intern();
			if ((i += seed) < length) {
				seed = str.charAt(i);
				continue;
			}
			break;
		}
		strings = decoded;
		terminator = strings[1];
	}
}
