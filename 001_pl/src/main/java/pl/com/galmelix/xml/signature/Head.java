/*
 * Head models an element holding a Method child and a Value child, read from a DOM node by parse
 * and written back by render. parse matches child local names against tagNames and passes each
 * matching child to Method.parse or Value.parse. render writes the prefixed element from
 * tagNames[1], the title's bytes, then the links' bytes, then tagNames[0], which is also TAG.
 */
package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Head extends NodeBase {

	public static final String TAG;

	private Method title = null;
	private Value links = null;

	// Typed accessors
	public Method getTitle() { return title; }
	public void setTitle(Method value) { title = value; }
	public Value getLinks() { return links; }
	public void setLinks(Value value) { links = value; }

	/**
	 * Both title and links are dereferenced here, so both must be set before rendering; parse
	 * leaves either one null when no matching child is found.
	 */
	public byte[] render(String indent, String indentStep) {
		XmlWriter xmlValue = new XmlWriter(indent, indentStep);		// XML stream writer
		xmlValue.writePrefixed(Defaults.getPrefix() + tagNames[1],
				valid);
		{
			xmlValue.writeRawBytes(title.render(indent + "", indentStep));
			xmlValue.writeRawBytes(links.render(indent + "", indentStep));
		}
		xmlValue.writeOpenTag(Defaults.getPrefix() + tagNames[0]);
		return xmlValue.getOutput();
	}

	/**
	 * Unlike Body.parse, this never throws for a node with no children; it just returns a Head
	 * with both fields null. For a repeated child, the last one wins.
	 */
	public static Head parse(Node node) throws XmlEngineException {
		Head value = new Head();
		value.setNode(node);
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getLocalName() != null) {
				if (nl.item(i).getLocalName()
						.equals(tagNames[3])) {
					value.setTitle(Method.parse(nl.item(i)));
				}
				if (nl.item(i).getLocalName()
						.equals(tagNames[2])) {
					value.setLinks(Value.parse(nl.item(i)));
				}
			}
		}
		return value;
	}
	private static final String[] tagNames;
	static {
		// tag names are stored encoded in two blocks of length-prefixed chunks;
		// each chunk is XOR-ed with the block key and a 7-step table
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Both blocks use 16 as their first chunk length; later chunk lengths come from the data
		// itself.
		int chunkLength = 16;
		int key = 113;
		int pos = -1;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 57;
					break;
				case 3:
					mask = 59;
					break;
				case 4:
					mask = 120;
					break;
				case 5:
					mask = 122;
					break;
				default:
					mask = 1;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Four names are decoded here; the indices used in render and parse must stay within
			// that count.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			// The second block reuses the key value that Body starts with, but with this class's
			// own mask table.
			chunkLength = 16;
			key = 38;
			pos = -1;
			lastBlock = true;
		}
		tagNames = decoded;
		TAG = tagNames[0];
	}

}
