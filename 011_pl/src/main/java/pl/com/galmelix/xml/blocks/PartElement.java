/*
 * Serializes one part element through an XmlWriter: an indented start line from the prefix and a
 * decoded name, the nested item's bytes only when the registry is null, the group's bytes, then a
 * closing tag. The static block fills the decoded names once, before any call.
 */
package pl.com.galmelix.xml.blocks;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class PartElement extends XmlNodeBase {

	public static final String suffix;
	protected ChildElement item = null;
	protected Section group = null;
	private static final String[] strings10;
	
	static {
		String[] decoded = new String[2];
		int count = 0;
		// packed block; every part is followed by the length of the next one
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\f';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int body = 0;
			do {
				int mask;
				// The mask repeats every seven characters, chosen by each character's position
				// within its part.
				switch (body % 7) {
					case 0: mask = 94; break;
					case 1: mask = 114; break;
					case 2: mask = 76; break;
					case 3: mask = 114; break;
					case 4: mask = 9; break;
					case 5: mask = 22; break;
					default: mask = 55;
				}
				chars[body] = (char) (chars[body] ^ (46 ^ mask));
				body++;
			} while (body < chars.length);
			decoded[count++] = new String(chars).intern();
			// Skips past the finished part; the character there gives the next part's length.
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		strings10 = decoded;
		suffix = strings10[0];
	}
	
	public byte[] toBytes(String prefix, String suffix, String namespace) {
		// Here the suffix parameter shadows the static field.
		XmlWriter xw = new XmlWriter(suffix, namespace);
		xw.writeIndented(prefix + strings10[1]);
		XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
		// Item output depends on a null registry; group output does not.
		if (nodes == null) {
			if (item != null) {
				xw.writeRawBytes(item.toBytes(prefix, suffix + "", namespace));
			}
		}
		if (group != null) {
			xw.writeRawBytes(group.serialize(prefix, suffix + "", namespace));
		}
		xw.writeOpenTag(prefix + strings10[0]);
		return xw.getOutput();
	}

}
