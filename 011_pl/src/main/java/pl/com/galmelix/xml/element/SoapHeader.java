package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SoapHeader extends XmlNodeBase {

	private ItemElement auth = null;

	private ExtraElement extra = null;

	public ItemElement getAuth() {
		return auth;
	}

	public void setAuth(ItemElement auth) {
		this.auth = auth;
	}

	public ExtraElement getExtra() {
		return extra;
	}

	public void setExtra(ExtraElement extra) {
		this.extra = extra;
	}

	public static final String HEADER_TAG;
	private static final String[] names;

	public byte[] encode(String prefix, String encoding) {
		XmlWriter writer = new XmlWriter(prefix, encoding);
		writer.writePrefixed(names[3], valid);

		if (auth != null) {
			writer.writeRawBytes(auth.encode(prefix + "", encoding));
		}

		if (extra != null) {
			writer.writeRawBytes(extra.encode(prefix + "", encoding));
		}

		writer.writeOpenTag(HEADER_TAG);
		return writer.getOutput();
	}

	public static SoapHeader parse(Node node) throws XmlException {
		SoapHeader result = new SoapHeader();
		result.setNode(node);
		NodeList nodes = node.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			String name = nodes.item(i).getLocalName();
			if (name == null) {
				continue;
			}

			if (nodes.item(i).getLocalName().equals(names[4])) {
				result.setAuth(ItemElement.parse(nodes.item(i)));
			} else if (nodes.item(i).getLocalName().equals(names[0])) {
				result.setExtra(ExtraElement.parse(nodes.item(i)));
			}
		}

		if (nodes.getLength() == 0) {
			throw new XmlException(names[2]);
		}
		return result;
	}

	static {
		String[] decoded = new String[5];
		int count = unpack("", '\u000b', 12, decoded, 0);
		unpack("", '\n', 95, decoded, count);
		names = decoded;
		HEADER_TAG = names[1];
	}

	// Splits a packed string into parts, each preceded by its length
	// character, and stores the decoded parts starting at the given index.
	private static int unpack(String packed, char firstLength, int seed,
			String[] target, int count) {
		int length = packed.length();
		char partLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			target[count++] = decode(packed.substring(pos, pos + partLength),
					seed);
			pos += partLength;
			if (pos >= length) {
				return count;
			}
			partLength = packed.charAt(pos);
		}
	}

	// XORs every character with the seed and a key cycling over seven values.
	private static String decode(String part, int seed) {
		char[] chars = part.toCharArray();
		int pos = 0;
		do {
			int key;
			switch (pos % 7) {
			case 0:
				key = 120;
				break;
			case 1:
				key = 70;
				break;
			case 2:
				key = 11;
				break;
			case 3:
				key = 28;
				break;
			case 4:
				key = 3;
				break;
			case 5:
				key = 79;
				break;
			default:
				key = 48;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (seed ^ key));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}
}
