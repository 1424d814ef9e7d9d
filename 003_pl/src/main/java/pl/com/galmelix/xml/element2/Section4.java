/*
 * Represents an element holding a required title node and an optional nested Item, parsed from a
 * DOM node and written back as XML bytes. fromNode sends child nodes by local name to
 * SimpleNode.parse and Item.fromNode, passing the same index down. toBytes writes the start tag,
 * the title payload, the item's bytes when present, and a closing tag entry. The names come from a
 * four-entry table decoded at class load.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Section4 extends XmlNodeHolder {

	public static final String tagName;

	private SimpleNode title = null;
	private Item item = null;

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public SimpleNode getTitle() {
		return title;
	}

	public void setTitle(SimpleNode title) {
		this.title = title;
	}

	/**
	 * The title is dereferenced without a check and must be set first. The item's output nests
	 * with the same prefix and an equal indentation string.
	 */
	public byte[] toBytes(String prefix, String indentation, String lineEnd) {

		XmlWriter w = new XmlWriter(indentation, lineEnd);
		w.writePrefixed(prefix + lookupNames[3], active);
		w.writeRawBytes(title.buildPayload(prefix, indentation + "", lineEnd));
		if (item != null)
			w.writeRawBytes(item.toBytes(prefix, indentation + "", lineEnd));
		w.writeOpenTag(prefix + lookupNames[2]);
		return w.getOutput();
	}

	// Decodes the name table; the names come from two packed texts, each with its own key.
	private static final String[] lookupNames;
	static {
		String[] dict = new String[4];
		int dictPtr = 0;
		String encrypedText = "";
		int encrypedTextLen = encrypedText.length();
		int patternLen = 13;
		int segmentStartIndex = -1;
		int key = 105;
		boolean secondText = false;
		while (true) {
			segmentStartIndex++;
			char[] chars = encrypedText.substring(segmentStartIndex, segmentStartIndex + patternLen).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0: mask = 97; break;
				case 1: mask = 56; break;
				case 2: mask = 69; break;
				case 3: mask = 83; break;
				case 4: mask = 49; break;
				case 5: mask = 3; break;
				default: mask = 24; break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			dict[dictPtr++] = new String(chars).intern();
			segmentStartIndex += patternLen;
			if (segmentStartIndex < encrypedTextLen) {
				patternLen = encrypedText.charAt(segmentStartIndex);
				continue;
			}
			// After the first text's entries, the second text continues in the same table,
			// starting with segment length 6 and key 11.
			if (secondText)
				break;
			secondText = true;
			encrypedText = "";
			encrypedTextLen = encrypedText.length();
			patternLen = 6;
			segmentStartIndex = -1;
			key = 11;
		}
		lookupNames = dict;
		tagName = lookupNames[2];
	}

	public static Section4 fromNode(Node node, int index) throws XmlException {
		Section4 se = new Section4();
		se.setNode(node);
		se.setIndex(index);
		NodeList l = node.getChildNodes();
		// Children with a null local name are ignored, and a repeated title or item child replaces
		// the earlier one.
		for (int c=0; c<l.getLength(); c++) {
			 String name = l.item(c).getLocalName();
			 if (name != null)
			 {
				if (l.item(c).getLocalName().equals(lookupNames[1]))
	                se.setTitle(SimpleNode.parse(l.item(c), index));
				if (l.item(c).getLocalName().equals(lookupNames[0]))
	                se.setItem(Item.fromNode(l.item(c), index));
			}
		}
		return se;
	}

}
