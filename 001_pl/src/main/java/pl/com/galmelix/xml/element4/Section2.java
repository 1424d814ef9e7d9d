/*
 * Serializes a section made of an optional UriItem header and an optional Summary footer, wrapped
 * in the opening tag NAMES[1] and the closing ELEMENT_NAME. The two names are decoded once by the
 * static block from length-prefixed XOR segments.
 */
package pl.com.galmelix.xml.element4;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends NodeBase {
	public static final String ELEMENT_NAME;
	/**
	 * Protected so subclasses can set header and footer directly; either may stay null and is then
	 * left out of the output.
	 */
	protected UriItem header = null;
	protected Summary footer = null;
	private static final String[] NAMES;
	static {
		// Decodes the string table.
		String[] names = new String[2];
		int count = 0;
		String data = "";
		int length = data.length();
		int partLength = 12;
		int pos = -1;
		int key = 20;
		while (true) {
			pos++;
			char[] charArray = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 49;
					break;
				case 4:
					mask = 43;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 67;
					break;
				}
				charArray[j] = (char) (charArray[j] ^ (key ^ mask));
				j++;
			} while (j < charArray.length);
			names[count++] = new String(charArray).intern();
			if ((pos += partLength) < length) {
				partLength = data.charAt(pos);
				continue;
			}
			break;
		}
		NAMES = names;
		ELEMENT_NAME = NAMES[0];
	}

	public byte[] serialize(String indent, String tab, String lineSeparator) {
		NodeBase[] registryElement = RegistryElement.getRegistry();
		XmlWriter sb = new XmlWriter(tab, lineSeparator);
		sb.writeIndented(indent + NAMES[1]);
		// The header is written only when the registry is available and a header is set, whereas
		// the footer depends only on its own presence.
		if (registryElement != null)
			if (header != null)
				sb.writeRawBytes(header.serialize(indent, String.valueOf(tab), lineSeparator));
		if (footer != null)
			sb.writeRawBytes(footer.serialize(indent, String.valueOf(tab), lineSeparator));
		sb.writeOpenTag(indent + NAMES[0]);
		return sb.getOutput();
	}
}
