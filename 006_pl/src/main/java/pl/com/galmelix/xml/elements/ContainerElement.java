package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerElement extends XmlNodeBase {


	public static final String containerTag;


	private HeaderPart header = null;
	private FooterPart footer = null;


	public HeaderPart getHeader() {
		return header;
	}


	public FooterPart getFooter() {
		return footer;
	}


	public void setHeader(HeaderPart header) {
		this.header = header;
	}


	public void setFooter(FooterPart footer) {
		this.footer = footer;
	}


	public static ContainerElement parse(Node node, int index) throws XmlException {
		var element = new ContainerElement();
		int[] flags = Part.getFlags();
		var childNodes = node.getChildNodes();
		String localName;
		int i = 0;
		for (; i < childNodes.getLength(); i++) {
			localName = childNodes.item(i).getLocalName();
			// With flags set only the first child is examined.
			if (flags != null) {
				if (localName.equals(childTags[0]))
					element.setHeader(HeaderPart.parse(childNodes.item(i), index));
				break;
			}
			if (localName != null) {
				localName = childNodes.item(i).getLocalName();
				if (localName.equals(childTags[0])) {
					element.setFooter(FooterPart.parse(childNodes.item(i), index));
					continue;
				}
				if (childNodes.item(i).getLocalName().equals(childTags[3])) {
					element.setHeader(HeaderPart.parse(childNodes.item(i), index));
				}
			}
		}
		return element;
	}


	public byte[] serialize(String name, String partSuffix, String encoding) {
		final XmlWriter writer = new XmlWriter(partSuffix, encoding);
		int[] flags = Part.getFlags();
		writer.writePrefixed(name + ContainerElement.childTags[1], valid);
		// Only one of footer and header is written; footer takes precedence.
		if (flags == null && footer != null) {
			writer.writeRawBytes(footer.serialize(name, partSuffix + "", encoding));
		} else if (header != null)
			writer.writeRawBytes(header.serialize(name, partSuffix + "", encoding));
		writer.writeOpenTag(name + childTags[2]);
		return writer.getOutput();
	}


	private static final String[] childTags;

	// Decodes the string table when the class is loaded.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 31;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 77;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 34;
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
			chunkLength = '\u000b';
			position = -1;
			key = 116;
			lastPart = true;
		}
		childTags = decoded;
		containerTag = childTags[2];
	}

}
