package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.Encoder;

/**
 * <b>Caution!!!</b> Elements not needed should be marked by setting matching
 * elements to null.
 */
public class EncodedSection extends AbstractXmlNode {

	private Encoder part;
	public static final String ROOT_TAG;
	private static final String[] strings;

	public Encoder getPart() {
		return part;
	}

	public void setPart(Encoder part) {
		this.part = part;
	}

	public byte[] serialize(String leadingIndent, String xmlns) {
		XmlWriter writer = new XmlWriter(leadingIndent, xmlns);
		writer.writePrefixed(strings[0], dirty);
		if (this.part != null) {
			writer.writeRawBytes(this.part.serialize(leadingIndent + "", xmlns));
		}
		writer.writeOpenTag(strings[1]);
		return writer.getOutput();
	}

	// Decodes the packed string table.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000b';
		int position = -1;
		int key = 37;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: {
						mask = 71;
						break;
					}
					case 1: {
						mask = 27;
						break;
					}
					case 2: {
						mask = 44;
						break;
					}
					case 3: {
						mask = 106;
						break;
					}
					case 4: {
						mask = 122;
						break;
					}
					case 5: {
						mask = 36;
						break;
					}
					default: {
						mask = 11;
					}
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
		ROOT_TAG = strings[1];
	}
}
