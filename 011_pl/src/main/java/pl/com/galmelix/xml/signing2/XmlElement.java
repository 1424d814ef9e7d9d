package pl.com.galmelix.xml.signing2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element5.RootElement;

public class XmlElement extends XmlNodeBase {
	
	public static final String tagName;
	private boolean     loaded = false;
	private String      label  = null;
	private String      name   = null;
	private String      type   = null;
	private byte[]      data   = null;
	private RootElement content = null;
	private static final String[] strings;
	
	public RootElement getContent() {
		return content;
	}
	
	public void setContent(RootElement content) {
		this.content = content;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public static XmlElement parse(Node node) throws XmlException {
		XmlElement element = new XmlElement();
		boolean production = SignatureBase.isProduction();
		element.setNode(node);
		NamedNodeMap attributes = node.getAttributes();
		// Outside production mode the children of the first attribute node are read instead
		Node current = attributes.getNamedItem(strings[3]);
		if (production) {
			if (current != null) {
				element.setLabel(attributes.getNamedItem(strings[7]).getNodeValue());
			}
			current = attributes.getNamedItem(strings[10]);
			if (current != null) {
				element.setName(attributes.getNamedItem(strings[0]).getNodeValue());
			}
			current = attributes.getNamedItem(strings[6]);
			if (current != null) {
				element.setType(attributes.getNamedItem(strings[1]).getNodeValue());
			}
			current = node;
		}
		NodeList childNodes = current.getChildNodes();
		int i = 0;
		for (; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			if (!production) {
				return element;
			}
			if (child == null) {
				continue;
			}
			if (child.getLocalName() != null) {
				if (child.getLocalName().equals(strings[8])) {
					element.setContent(RootElement.parse(child));
					element.setData(null);
				} else if (element.getType() == null
						|| element.getType().equals(strings[4])) {
					element.setName(new String(XmlSerializer.serializeNode(child,
							true)));
				}
				continue;
			}
			if (element.getLabel() != null) {
				element.setData(child.getNodeValue().getBytes());
				continue;
			}
			if (child.getLocalName() != null) {
				if (child.getLocalName().equals(strings[9])) {
					element.setContent(RootElement.parse(child));
				}
				continue;
			}
			if (child.getNodeType() == Node.TEXT_NODE) {
				element.setData(child.getNodeValue().getBytes());
			}
		}
		element.loaded = true;
		return element;
	}
	
	public byte[] serialize(String indent, String parentNsUri) {
		boolean testMode = SignatureBase.isTestMode();
		XmlWriter xmlWriter = new XmlWriter(indent, parentNsUri);
		if (!testMode) {
			if (content != null) {
				xmlWriter.writePrefixed(Base.getPrefix() + strings[2], valid);
				xmlWriter.writeRawBytes(content.serialize("", parentNsUri));
				xmlWriter.writeOpenTag(Base.getPrefix() + strings[5]);
				return xmlWriter.getOutput();
			}
			xmlWriter.writeIndented(Base.getPrefix() + strings[5]);
			if (label != null) {
				xmlWriter.writeAttribute(strings[7], label);
			}
			if (name != null) {
				xmlWriter.writeAttribute(strings[0], name);
			}
			if (type != null) {
				xmlWriter.writeAttribute(strings[1], type);
			}
			if (data == null) {
				xmlWriter.writeCloseLine();
				return xmlWriter.getOutput();
			}
		} else if (parentNsUri != null) {
			xmlWriter.writeAttribute(strings[1], type);
		}
		if (loaded) {
			xmlWriter.writeBlankLine(false);
			if (testMode) {
				xmlWriter.writeBlankLine(valid);
			}
		} else {
			xmlWriter.writeBlankLine(valid);
		}
		xmlWriter.writeBytes(data);
		xmlWriter.writeOpenTag(Base.getPrefix() + strings[5]);
		return xmlWriter.getOutput();
	}
	
	// Decodes the string table
	static {
		String[] decoded = new String[11];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char partLength = '\u0002';
		int index = -1;
		outer: while (true) {
			int key = 48;
			index++;
			String part = encoded.substring(index, index + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int pos = 0;
				do {
					int salt;
					switch (pos % 7) {
						case 0:
							salt = 72;
							break;
						case 1:
							salt = 106;
							break;
						case 2:
							salt = 8;
							break;
						case 3:
							salt = 8;
							break;
						case 4:
							salt = 45;
							break;
						case 5:
							salt = 25;
							break;
						default:
							salt = 68;
							break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ salt));
					pos++;
				} while (pos < chars.length);
				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						decoded[count++] = value;
						if ((index += partLength) < length) {
							partLength = encoded.charAt(index);
							break;
						}
						strings = decoded;
						tagName = strings[5];
						break outer;
					default:
						decoded[count++] = value;
						if ((index += partLength) < length) {
							partLength = encoded.charAt(index);
							continue outer;
						}
						encoded = "";
						length = "".length();
						partLength = '\u0014';
						index = -1;
						break;
				}
				key = 93;
				index++;
				part = encoded.substring(index, index + partLength);
				mode = 0;
			}
		}
	}
}
