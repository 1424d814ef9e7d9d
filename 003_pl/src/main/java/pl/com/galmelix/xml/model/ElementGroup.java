package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ElementGroup extends XmlNodeHolder {
	public static String groupName;

	private ArrayList entries = new ArrayList();
	private ArrayList blocks = new ArrayList();

	public ArrayList getBlocks() {
		return blocks;
	}

	public Signature2[] getBlockArray() {
		Signature2[] array = new Signature2[blocks.size()];
		array = (Signature2[]) blocks.toArray(array);
		return array;
	}

	public void setBlocks(ArrayList blocks) {
		this.blocks = blocks;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public ItemElement[] getEntryArray() {
		ItemElement[] array = new ItemElement[entries.size()];
		array = (ItemElement[]) entries.toArray(array);
		return array;
	}

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}
	
	public byte[] serialize(String indent, String lineBreak) {
		XmlWriter writer = new XmlWriter(indent, lineBreak);
		writer.writeText(StringUtil.replace(strings[4],strings[0], lineBreak),
				true);
		writer.writeLine(groupName, tagFlag);
		for (int i = 0; i < getEntryArray().length; i++) {
			writer.writeRawBytes(getEntryArray()[i].serialize(indent + "",
					lineBreak));
		}
		for (int i = 0; i < getBlockArray().length; i++) {
			writer.writeRawBytes(getBlockArray()[i].serialize(indent + "",
					lineBreak));
		}
		writer.writeOpenTag(groupName);
		return writer.getOutput();
	}

	public static ElementGroup parse(Node node) throws XmlException {
		try {
			ElementGroup group = new ElementGroup();
			group.setNode(node);

			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				String name = nodes.item(i).getLocalName();
				if (name == null)
					continue;
				if (name.equals(Signature2.namespace)) {
					group.getBlocks().add(Signature2.parse(nodes.item(i)));
				} else if (name.equals(ItemElement.elementName)) {
					ItemElement elem = ItemElement.parse(nodes.item(i));
					group.getEntries().add(elem);
				}
			}
			return group;
		} catch (Exception e) {
			throw new XmlException(strings[1] + groupName + strings[3]);
		}
	}
	
	private static final String[] strings;

	// Decodes the string table: two blobs of length-prefixed chunks, each
	// chunk XOR-ed with its blob's key and a repeating seven-value mask.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = '\u000f';
		int pos = -1;
		int key = 1;
		boolean lastBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 37;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 50;
					break;
				case 5:
					mask = 96;
					break;
				default:
					mask = 88;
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
			chunkLength = '\u0005';
			pos = -1;
			key = 20;
			lastBlob = true;
		}
		strings = decoded;
		groupName = strings[2];
	}
}
