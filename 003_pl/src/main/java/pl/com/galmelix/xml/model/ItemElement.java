package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.ElementUri;

public class ItemElement extends XmlNodeHolder {
	
	public static String elementName;

	private String text = null;
	private ElementUri body = null;
	private pl.com.galmelix.xml.elements.AttachmentElement header = null;

	public AttachmentElement getHeader() {
		return header;
	}

	public void setHeader(AttachmentElement newheader) {
		header = newheader;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ElementUri getBody() {
		return body;
	}

	public void setBody(ElementUri body) {
		this.body = body;
	}

	public byte[] serialize(String indent, String lineBreak) {
		XmlWriter writer = new XmlWriter(indent, lineBreak);
		writer.writeIndented(elementName);
		if (text != null)
			writer.writeAttribute(strings[5], text);
		writer.writeBlankLine(active);
		if (body != null)
			writer.writeRawBytes(body.decodeBytes(indent + "", lineBreak));
		if (header != null)
			writer.writeRawBytes(header.encode(indent + "", lineBreak));
		writer.writeOpenTag(elementName);
		return writer.getOutput();
	}

	public static ItemElement parse(Node node) throws XmlException {
		try {
			ItemElement item = new ItemElement();
			item.setNode(node);
			NamedNodeMap attrs = node.getAttributes();
			Node what = attrs.getNamedItem(strings[0]);
			if (what != null) {
				item.setText(attrs.getNamedItem(strings[0]).getNodeValue());
			}
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				String nn = nodes.item(i).getLocalName();
				if (nn == null)
					continue;
				if (nn.equals(strings[1])) {
					item.setBody(ElementUri.fromNode(nodes.item(i)));
				} else if (nn.equals(strings[6])) {
					item.setHeader(AttachmentElement.fromNode(nodes.item(i)));
				}
			}
			return item;
		} catch (Exception e) {
			throw new XmlException(strings[4] + elementName + strings[2]);

		}
	}
	
	private static final String[] strings;

	// Decodes the string table: two blobs of length-prefixed chunks, each
	// chunk XOR-ed with its blob's key and a repeating seven-value mask.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = '\u0002';
		int pos = -1;
		int key = 10;
		boolean lastBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 88;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 81;
					break;
				default:
					mask = 53;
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
			chunkLength = '\u0002';
			pos = -1;
			key = 120;
			lastBlob = true;
		}
		strings = decoded;
		elementName = strings[3];
	}
}
