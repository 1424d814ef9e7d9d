package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends XmlNodeBase {
	private Header header = null;
	private SearchRequest settings = null;
	private Extension extension;
	private PairNode extraData = null;
	static {
		// Builds the string table: each packed chunk is XOR-ed with a key and a 7-step mask
		String[] table = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\u0002';
		int key = 49;
		boolean lastPart = false;
		for (int pos = -1;;) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int step = index % 7;
				int mask = step == 0 ? 53 : step == 1 ? 116 : step == 2 ? 83 : step == 3 ? 42 : step == 4 ? 91
						: step == 5 ? 77 : 99;
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0012';
			pos = -1;
			key = 11;
			lastPart = true;
		}

		keys = table;
		
		tagName = Document2.keys[4];
	}
	private static final String[] keys;

	public Extension getExtension() {
		return extension;
	}

	public void setExtension(Extension extension) {
		this.extension = extension;
	}

	public PairNode getExtraData() {
		return extraData;
	}

	public void setExtraData(PairNode extraData) {
		this.extraData = extraData;
	}

	private String title = null;
	public static final String tagName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Header getHeader() {
		return header;
	}

	public SearchRequest getSettings() {
		return settings;
	}

	public void setHeader(Header header) {
			this.header = header;
		}

	public void setSettings(SearchRequest settings) {
			this.settings = settings;
		}

	public static Document2 parse(Node node) throws XmlException {
		String[] s = AbstractSerializer.getStrings();
		Document2 doc = new Document2();
		doc.setNode(node);
		NamedNodeMap attrs = node.getAttributes();
		Node n = attrs.getNamedItem(keys[0]);
		if (n != null)
			doc.setTitle(attrs.getNamedItem(keys[0]).getNodeValue());
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String tag = children.item(i).getLocalName();
			if (tag == null) {
				continue;
			}
			if (tag.equals(keys[3])) {
				Header header = Header.parse(children.item(i));
				doc.setHeader(header);
			} else if (children.item(i).getLocalName().equals(keys[6])) {
				SearchRequest settings = SearchRequest.parseNode(children
						.item(i));
				doc.setSettings(settings);
			}

		}
		if (children.getLength() == 0)
			throw new XmlException(keys[2]);
		return doc;
	}

	public byte[] toBytes(String indent, String newline) {
		XmlWriter writer = new XmlWriter(indent, newline);
		writer.writeIndented(keys[5]);
		writer.writeAttribute(keys[1], title);
		writer.writeBlankLine(valid);
		writer.writeRawBytes(header.build(indent+"", newline));
		writer.writeRawBytes(settings.send(indent+"", newline));
		final Extension extension = getExtension();
		if (extension != null) {
			writer.writeRawBytes(extension.toBytes(indent + "", newline));
		}
		if (extraData != null) {
			writer.writeRawBytes(extraData.encode(indent + "", newline));
		}
		writer.writeOpenTag(keys[4]);
		return writer.getOutput();
	}

}
