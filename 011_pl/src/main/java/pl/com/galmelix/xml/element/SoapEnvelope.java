package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SoapEnvelope extends XmlNodeBase {
	private Connection security;
	private Timestamp timestamp;
	private ArrayList<ItemEntry> items;

	public SoapEnvelope() {
		items = new ArrayList<ItemEntry>();
	}

	public Connection getSecurity() {
		return security;
	}

	public void setSecurity(Connection security) {
		this.security = security;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public ArrayList<ItemEntry> getItems() {
		return items;
	}

	public void setItems(ArrayList<ItemEntry> items) {
		this.items = items;
	}

	public void addItem(ItemEntry itemEntry) {
		items.add(itemEntry);
	}

	public static final String ROOT_TAG;
	private static final String[] names;

	public byte[] encode(String prefix, String encoding) {
		XmlWriter writer = new XmlWriter(prefix, encoding);
		writer.writePrefixed(names[3], valid);

		if (security != null) {
			writer.writeRawBytes(security.encode(prefix, encoding));
		}

		if (timestamp != null) {
			writer.writeRawBytes(timestamp.encode(prefix, encoding));
		}

		if (items == null || items.isEmpty()) {
			writer.writeOpenTag(ROOT_TAG);
			return writer.getOutput();
		}

		for (ItemEntry itemEntry : items) {
			writer.writeRawBytes(itemEntry.encode(prefix, encoding));
		}

		writer.writeOpenTag(ROOT_TAG);
		return writer.getOutput();
	}

	public static SoapEnvelope parse(Node node) throws XmlException {
		SoapEnvelope result = new SoapEnvelope();
		NodeList nodes = node.getChildNodes();
		if (nodes.getLength() == 0) {
			throw new XmlException(names[4]);
		}
		result.setNode(node);

		for (int i = 0; i < nodes.getLength(); i++) {
			String name = nodes.item(i).getLocalName();
			if (name == null) {
				continue;
			}
			if (nodes.item(i).getLocalName().equals(names[2])) {
				result.setSecurity(Connection.parse(nodes.item(i)));
			} else {
				if (nodes.item(i).getLocalName().equals(names[0])) {
					result.setTimestamp(Timestamp.parse(nodes.item(i)));
				} else {
					if (nodes.item(i).getLocalName().equals(names[1])) {
						result.addItem(ItemEntry.parse(nodes.item(i)));
					}
				}
			}
		}
		return result;
	}

	static {
		String[] decoded = new String[6];
		int count = unpack("", '\u000e', 69, decoded, 0);
		unpack("", '/', 89, decoded, count);
		names = decoded;
		ROOT_TAG = names[5];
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
				key = 76;
				break;
			case 1:
				key = 20;
				break;
			case 2:
				key = 103;
				break;
			case 3:
				key = 25;
				break;
			case 4:
				key = 3;
				break;
			case 5:
				key = 57;
				break;
			default:
				key = 41;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (seed ^ key));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}
}
