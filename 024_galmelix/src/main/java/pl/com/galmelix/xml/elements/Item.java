package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.FileLocation;
import pl.com.galmelix.xml.document.Property;

public class Item extends XmlNodeBase {
	public static String tagName;
	private String name = null;
	private FileLocation child = null;
	private Property extra = null;

	public Property getExtra() {
		return extra;
	}

	public void setExtra(Property x) {
		extra = x;
	}

	public String getName() {
		return name;
	}

	public void setName(String x) {
		name = x;
	}

	public FileLocation getChild() {
		return child;
	}

	public void setChild(FileLocation x) {
		child = x;
	}

	public byte[] toXml(String indent, String nl) {
		int i = Envelope.checkFlag();
		XmlWriter writer = new XmlWriter(indent, nl);

		writer.writeIndented(tagName);
		if (i != 0) {
			if (name != null) {
				writer.writeAttribute(strings[5], name);
			}
			writer.writeBlankLine(valid);
		}

		if (i != 0) {
			if (child != null) {
				writer.writeRawBytes(child.decodeBytes(indent + "", nl));
			}
		}

		if (extra != null) {
			writer.writeRawBytes(extra.serialize(indent + "", nl));
		}
		writer.writeOpenTag(tagName);
		return writer.getOutput();
	}

	public static Item parse(Node node)
	throws XmlException {
		int i = Envelope.getFlag();
		try {
			Item item = new Item();
			item.setNode(node);
			NamedNodeMap map = node.getAttributes();
			Node source = map.getNamedItem(strings[0]);
			if (i == 0) {
				if (source != null) {
					item.setName(map.getNamedItem(strings[5]).getNodeValue());
				}
				source = node;
			}

			NodeList children = source.getChildNodes();
			int index = 0;
			do {
				if (index >= children.getLength()) {
					return item;
				}
				String localName = children.item(index).getLocalName();
				boolean matches;
				if (i != 0) {
					matches = localName.equals(strings[4]);
				} else {
					if (localName == null) {
						++index;
						continue;
					}
					localName = children.item(index).getLocalName();
					if (localName.equals(strings[4])) {
						FileLocation location = FileLocation.parseLocation(children.item(index));
						item.setChild(location);
						++index;
						continue;
					}
					matches = children.item(index).getLocalName().equals(strings[1]);
				}
				if (matches) {
					Property reference = Property.read(children.item(index));
					item.setExtra(reference);
				}
				++index;
			} while (i == 0);
			return item;
		} catch (Exception x) {
			throw new XmlException(new StringBuilder().append(strings[3]).append(tagName).append(strings[2]).toString());
		}
	}

	private static final String strings[];

	// decodes the length-prefixed, XOR-masked string table
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int segmentLength = '\u0002';
		int key = 35;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			++pos;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 30;
						break;
					case 1:
						mask = 40;
						break;
					case 2:
						mask = 32;
						break;
					case 3:
						mask = 20;
						break;
					case 4:
						mask = 93;
						break;
					case 5:
						mask = 87;
						break;
					default:
						mask = 60;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				++index;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '\u0002';
			key = 35;
			lastBlock = true;
			pos = -1;
		}
		strings = decoded;
		tagName = strings[6];
	}
}
