package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.ItemElement2;

public class XmlElement extends pl.com.galmelix.xml.XmlElement {

	// Decodes the string table used by this class.
	static {
		String[] decoded = new String[11];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		outer:
		while (true) {
			int key = 3;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int part = -1;
			while (true) {
				char[] arr = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 53;
						break;
					case 2:
						mask = 43;
						break;
					case 3:
						mask = 124;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 4;
						break;
					default:
						mask = 22;
						break;
					}
					arr[index] = (char) (arr[index] ^ (key ^ mask));
					index++;
				} while (index < arr.length);
				String value = new String(arr).intern();
				switch (part) {
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						break;
					}
					IToC = decoded;
					LINE_END = decoded[3];
					break outer;
				default:
					decoded[count++] = value;
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\b';
					position = -1;
					break;
				}
				key = 67;
				position++;
				chunk = data.substring(position, position + chunkLength);
				part = 0;
			}
		}
	}
	public static final String LINE_END;

	private ItemElement2 element = null;
	public ItemElement2 getElement() {
		return element;
	}

	public void setElement(ItemElement2 element) {
		this.element = element;
	}

	private String title = null;
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private String description = null;
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private byte[] data = null;
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	private String name = null;
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private boolean parsed = false;

	public static XmlElement parse(Node node) throws XmlException {
		XmlElement e = new XmlElement();
		e.setNode(node);
		NamedNodeMap attrs = node.getAttributes();
		Node n = attrs.getNamedItem(IToC[7]);
		if (n != null)
			e.setName(attrs.getNamedItem(IToC[1]).getNodeValue());
		n = attrs.getNamedItem(IToC[0]);
		if (n != null)
			e.setTitle(attrs.getNamedItem(IToC[8]).getNodeValue());
		n = attrs.getNamedItem(IToC[6]);
		if (n != null)
			e.setDescription(attrs.getNamedItem(IToC[9]).getNodeValue());
		n = node;

		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n2 = nl.item(i);
			if (n2 == null)
				continue;
			String nn = n2.getLocalName();
			if (nn != null) {
				if (n2.getLocalName().equals(IToC[10])) {
					e.setElement(ItemElement2.parse(n2));
					e.setData((byte[]) null);
				} else if (e.getDescription() == null || e.getDescription().equals(IToC[5])) {
					e.setData(DomSerializer.serializeNode(n2, true));
				}
			} else if (e.getName() != null) {
				e.setData(n2.getNodeValue().getBytes());
			} else if (n2.getLocalName() != null) {
				if (n2.getLocalName().equals(IToC[2]))
					e.setElement(ItemElement2.parse(n2));
			} else if (n2.getNodeType() == Node.TEXT_NODE) {
				e.setData(n2.getNodeValue().getBytes());
			}
		}
		e.parsed = true;
		return e;
	}
	
	public byte[] serialize(String xmlVersion, String encoding) {
		XmlWriter writer = new XmlWriter(xmlVersion, encoding);
		if (element != null) {
			String str = new StringBuilder().append(Defaults.getPrefix()).append(IToC[4]).toString();
			writer.writePrefixed(str, indent);
			writer.writeRawBytes(getElement().toBytes("", encoding));
			str = Defaults.getPrefix() + IToC[3];
			writer.writeOpenTag(str);
			return writer.getOutput();
		}
		writer.writeIndented(Defaults.getPrefix() + IToC[3]);
		if (name != null)
			writer.writeAttribute(IToC[1], name);
		if (title != null)
			writer.writeAttribute(IToC[8], title);
		if (description != null)
			writer.writeAttribute(IToC[9], description);
		if (data == null) {
			writer.writeXmlDeclaration(true);
			return writer.getOutput();
		}
		if (parsed)
			writer.writeBlankLine(false);
		else
			writer.writeBlankLine(indent);
		writer.writeBytes(data);
		writer.writeOpenTag(Defaults.getPrefix() + IToC[3]);
		return writer.getOutput();
	}
	
	private static final String[] IToC;

}
