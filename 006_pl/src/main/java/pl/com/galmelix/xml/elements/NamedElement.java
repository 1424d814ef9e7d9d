package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class NamedElement extends XmlNodeBase {


	public static final String elementTag;


	private String name = null;
	private Detail options = null;
	private ElementListE body = null;


	public ElementListE getBody() {
		return body;
	}


	public void setBody(ElementListE body) {
		this.body = body;
	}


	public Detail getOptions() {
		return options;
	}


	public void setOptions(Detail options) {
		this.options = options;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public byte[] serialize(String name, String partSuffix, String encoding) {
		final XmlWriter writer = new XmlWriter(partSuffix, encoding);
		int[] flags = Part.getFlags();
		writer.writeIndented(name + NamedElement.tagNames[5]);
		if (flags == null) {
			if (this.name != null)
				writer.writeAttribute(NamedElement.tagNames[4], this.name);
			writer.writeBlankLine(valid);
			if (options != null)
				writer.writeRawBytes(options.serialize(name, partSuffix + "", encoding));
		}
		if (body != null)
			writer.writeRawBytes(body.serialize(name, partSuffix + "", encoding));
		writer.writeOpenTag(name + tagNames[0]);
		return writer.getOutput();
	}


	public static NamedElement parse(Node node, int index) throws XmlException {
		NamedElement element = new NamedElement();
		element.setNode(node);
		element.setIndex(index);
		NamedNodeMap keyOption = node.getAttributes();
		int[] flags = Part.getFlags();
		Node option = keyOption.getNamedItem(NamedElement.tagNames[1]);
		String localName;
		// With flags set the children are read from the attribute node.
		Node parent;
		if (flags != null) {
			parent = option;
		} else {
			if (option != null) {
				element.setName(keyOption.getNamedItem(NamedElement.tagNames[1]).getNodeValue());
			}
			parent = node;
		}
		var childNodes = parent.getChildNodes();
		int i = 0;
		for (; i < childNodes.getLength(); i++) {
			localName = childNodes.item(i).getLocalName();
			// With flags set only the first child is examined.
			if (flags != null) {
				if (localName.equals(NamedElement.tagNames[3]))
					element.setBody(ElementListE.parse(childNodes.item(i), index));
				break;
			}
			if (localName != null) {
				localName = childNodes.item(i).getLocalName();
				if (localName.equals(NamedElement.tagNames[3])) {
					element.setOptions(Detail.parse(childNodes.item(i), index));
				}
				if (childNodes.item(i).getLocalName().equals(NamedElement.tagNames[2])) {
					element.setBody(ElementListE.parse(childNodes.item(i), index));
				}
			}
		}
		return element;
	}


	private static final String[] tagNames;

	// Decodes the string table when the class is loaded.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0010';
		int position = -1;
		int key = 114;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 4;
					break;
				case 3:
					mask = 80;
					break;
				case 4:
					mask = 15;
					break;
				case 5:
					mask = 31;
					break;
				default:
					mask = 31;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0002';
			position = -1;
			key = 87;
			lastPart = true;
		}
		tagNames = decoded;
		elementTag = tagNames[0];
	}

}
