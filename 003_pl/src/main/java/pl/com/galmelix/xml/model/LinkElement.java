package pl.com.galmelix.xml.model;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.ChildElement;

public class LinkElement extends XmlNodeHolder {
	
	public static String elementName;

	private ChildElement meta = null;
	private Envelope content = null;
	private URI location = null;

	public ChildElement getMeta() {
		return meta;
	}

	public void setMeta(ChildElement meta) {
		this.meta = meta;
	}

	public Envelope getContent() {
		return content;
	}

	public void setContent(Envelope content) {
		this.content = content;
	}

	public URI getLocation() {
		return location;
	}

	public void setLocation(URI location) {
		this.location = location;
	}

	public byte[] serialize(String indent, String lineBreak) {
		XmlWriter writer = new XmlWriter(indent, lineBreak);
		writer.writeIndented(elementName);
		if (location != null) {
			writer.writeAttribute(strings[1], location.toASCIIString());
		}
		writer.writeBlankLine(tagFlag);
		writer.writeRawBytes(meta.serialize(indent + "", lineBreak));
		writer.writeRawBytes(content.serialize(indent + "", lineBreak));
		writer.writeOpenTag(elementName);
		return writer.getOutput();
	}

	public static LinkElement parse(Node node) throws XmlException {
		try {
			LinkElement link = new LinkElement();
			link.setNode(node);
			NamedNodeMap attrs = node.getAttributes();
			if (attrs.getNamedItem(strings[3]) != null) {
				link.setLocation(new URI(attrs.getNamedItem(strings[3]).getNodeValue()));
			}
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				String nn = nodes.item(i).getLocalName();
				if (nn == null)
					continue;
				if (nn.equals(strings[0])) {
					link.setMeta(ChildElement.parse(nodes.item(i)));
				} else if (nn.equals(Envelope.wrapperName)) {
					link.setContent(Envelope.fromNode(nodes.item(i)));
				}
			}
			
			return link;
		} catch (Exception e) {
			throw new XmlException(strings[2] + elementName + strings[5]);
		}
	}

	private static final String[] strings;

	// Decodes the string table: two blobs of length-prefixed chunks, each
	// chunk XOR-ed with its blob's key and a repeating seven-value mask.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = '\u0007';
		int pos = -1;
		int key = 60;
		boolean lastBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 8;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 11;
					break;
				case 4:
					mask = 83;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 8;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = blob.length();
			chunkLength = '\t';
			pos = -1;
			key = 46;
			lastBlob = true;
		}
		strings = decoded;
		elementName = strings[4];
	}
}
