package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Catalog extends XmlNodeBase {
	private Article info = null;
	private ArrayList items = new ArrayList();
	private Footer2 footer = null;
	private static final String[] keys;
	
	static {
		// Builds the string table: each packed chunk is XOR-ed with a key and a 7-step mask
		String[] table = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = ',';
		int key = 21;
		boolean lastPart = false;
		for (int pos = -1;;) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int step = index % 7;
				int mask = step == 0 ? 53 : step == 1 ? 11 : step == 2 ? 119 : step == 3 ? 108 : step == 4 ? 5
						: step == 5 ? 76 : 107;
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
			chunkLength = '\u000f';
			pos = -1;
			key = 108;
			lastPart = true;
		}
		
		keys = table;
		
		tagName = keys[3];
	}
	public static final String tagName;

	public ArrayList getItems() {
		return items;
	}

	public Article getInfo() {
		return info;
	}

	public void setInfo(Article info) {
		this.info = info;
	}

	public SectionElement[] getItemArray() {
		SectionElement[] array = new SectionElement[items.size()];
		return (SectionElement[]) items.toArray(array);
	}

	public Footer2 getFooter() {
		return footer;
	}

	public void setFooter(Footer2 footer) {
		this.footer = footer;
	}

	public byte[] toBytes(String indent, String newline) {
		String[] s = AbstractSerializer.getStrings();
		XmlWriter writer = new XmlWriter(indent, newline);
		writer.writePrefixed(keys[4], valid);
		writer.writeRawBytes(info.serialize(indent + "", newline));
		SectionElement[] items = getItemArray();
		for (int i = 0; i < items.length; i++) {
			writer.writeRawBytes(items[i].toBytes(indent + "", newline));
		}
		if (footer != null)
			writer.writeRawBytes(footer.serialize(indent + "", newline));
		writer.writeOpenTag(keys[3]);
		return writer.getOutput();
	}

	public static Catalog parse(Node node) throws XmlException {
		Catalog catalog = new Catalog();
		String[] s = AbstractSerializer.getStrings();
		catalog.setNode(node);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String tag = children.item(i).getLocalName();
			if (tag == null) {
				continue;
			}
			if (tag.equals(keys[2]))
				catalog.setInfo(Article.parse(children.item(i)));
				else
			if (children.item(i).getLocalName().equals(keys[1]))
				catalog.items.add(SectionElement.parseFrom(children.item(i)));
				else
			if (children.item(i).getLocalName().equals(keys[5]))
				catalog.setFooter(Footer2.parse(children.item(i)));
		}
		if (children.getLength() == 0)
			throw new XmlException(keys[0]);
		return catalog;
	}

}
