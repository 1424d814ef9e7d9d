/*
 * Maps one XML element to an object holding either a BinaryBlock (items) or a TextBlock (content)
 * as its child. parse scans the DOM node's children and passes matching ones to those types' own
 * parse. encode writes an opening line, the bytes of at most one child, and the closing string
 * also exposed as endTag.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

public class XmlRecord
extends pl.com.galmelix.xml.XmlNodeBase

{

	public static final String endTag;

	private TextBlock content = null;
	private BinaryBlock items = null;

	private static final String[] strings;

	static {
		// two packed groups of length-prefixed segments, each group XOR-ed with its own key
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 6;
		int key = 15;
		boolean lastGroup = false;
		int[] mix = {114, 12, 25, 61, 29, 49, 1};
		int p = -1;
		while (true) {
			p++;
			char[] chars = packed.substring(p, p + segmentLength).toCharArray();
			int index = 0;
			do {
				// With key 15, index 0 decodes with 15 ^ 114 = 125, and the same mask comes back
				// at index 7.
				chars[index] = (char) (chars[index] ^ (key ^ mix[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			p += segmentLength;
			if (p < packedLength) {
				segmentLength = packed.charAt(p);
				continue;
			}
			if (lastGroup) break;
			lastGroup = true;
			packed = "";
			packedLength = "".length();
			segmentLength = 11;
			key = 67;
			p = -1;
		}
		strings = decoded;
		endTag = strings[2];
	}

	public TextBlock getContent() {
		return content;
	}

	public BinaryBlock getItems() {
		return items;
	}

	public void setContent(TextBlock txValue) {
		content = txValue;
	}

	public void setItems(BinaryBlock aValue) {
		items = aValue;
	}

	public static pl.com.galmelix.xml.element5.XmlRecord parse(Node aNode, int aDepth) throws pl.com.galmelix.xml.XmlException {
		XmlRecord result = new XmlRecord();
		String header=pl.com.galmelix.xml.element5.BaseElement.getPrefix();
		// Both items and content end up set if both children are present, though encode then
		// writes only items.
		for (int i = 0; i < aNode.getChildNodes().getLength(); i++) {
			// Nodes without a local name, such as text nodes, are skipped, and a repeated child
			// name keeps the last match.
			if (aNode.getChildNodes().item(i).getLocalName() == null) continue;
			if (aNode.getChildNodes().item(i).getLocalName().equals(strings[0] )) {
				result.setItems(BinaryBlock.parse(aNode.getChildNodes().item(i), aDepth));
			}
			if (aNode.getChildNodes().item(i).getLocalName().equals(strings[1] )) {
				result.setContent(TextBlock.parse(aNode.getChildNodes().item(i), aDepth));
			}
		}
		return(result);
	}

	public byte[] encode(String aTab, String aLineFeed, String aEncoding) {
		String header=pl.com.galmelix.xml.element5.BaseElement.getPrefix();
		pl.com.galmelix.xml.XmlWriter result = new pl.com.galmelix.xml.XmlWriter(aLineFeed, aEncoding);
		result.writePrefixed(aTab + strings[3], valid);
		// items and content are alternatives: content is written only when there are no items
		if (items != null) {
			result.writeRawBytes(items.encode(aTab, aLineFeed + "", aEncoding));
		} else if (content != null) {
			result.writeRawBytes(content.encode(aTab, aLineFeed + "", aEncoding));
		}
		// The closing string is written whether or not a child was set.
		result.writeOpenTag(aTab + strings[2]);
		return(result.getOutput());
	}

}
