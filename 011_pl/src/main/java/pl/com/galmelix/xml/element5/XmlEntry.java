/*
 * Converts one XML element to an object and back; the object holds an optional name attribute, an
 * optional AttributeList body and an optional ValueList of children. parse reads the name from an
 * attribute and picks children by matching local names against decoded strings. encode writes an
 * opening line with the name, a line through writeBlankLine, the body's and children's bytes, then
 * the closing string kept in endTag.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XmlEntry
extends pl.com.galmelix.xml.XmlNodeBase

{

	public static final String endTag;

	private String name = null;
	private AttributeList body = null;
	private ValueList children = null;

	private static final String[] strings;

	static {
		// two packed groups of length-prefixed segments, each group XOR-ed with its own key
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 16;
		int key = 117;
		boolean lastGroup = false;
		int[] mix = {45, 116, 5, 97, 113, 65, 81};
		int p = -1;
		while (true) {
			p++;
			char[] chars = packed.substring(p, p + segmentLength).toCharArray();
			int index = 0;
			do {
				// This is the same length-prefixed XOR decoding over two groups, here yielding six
				// strings; with key 117, index 0 uses 117 ^ 45 = 88.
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
			segmentLength = 2;
			key = 68;
			p = -1;
		}
		strings = decoded;
		endTag = strings[3];
	}

	public ValueList getChildren() {
		return children;
	}

	public void setChildren(ValueList aValue) {
		children = aValue;
	}

	public AttributeList getBody() {
		return body;
	}

	public void setBody(AttributeList aValue) {
		body = aValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String aValue) {
		name = aValue;
	}

	public byte[] encode(String aTab, String aLineFeed, String aEncoding) {
		String header=pl.com.galmelix.xml.element5.BaseElement.getPrefix();
		pl.com.galmelix.xml.XmlWriter result = new pl.com.galmelix.xml.XmlWriter(aLineFeed, aEncoding);
		result.writeIndented(aTab + strings[0]);
		if (name != null) {
			// When name is null the attribute is left out entirely rather than written empty.
			result.writeAttribute(strings[1], name);
		}
		result.writeBlankLine(valid);
		if (body != null) {
			// The body's bytes always come before the children's bytes.
			result.writeRawBytes(body.encode(aTab, aLineFeed + "", aEncoding));
		}
		if (children != null) {
			// The children go through ValueList.serialize rather than encode.
			result.writeRawBytes(children.serialize(aTab, aLineFeed + "", aEncoding));
		}
		result.writeOpenTag(aTab + strings[3]);
		return(result.getOutput());
	}

	public static pl.com.galmelix.xml.element5.XmlEntry parse(Node aNode, int aDepth) throws pl.com.galmelix.xml.XmlException {
		XmlEntry result = new XmlEntry();
		result.setNode(aNode);
		String header=pl.com.galmelix.xml.element5.BaseElement.getPrefix();
		result.setIndex(aDepth);
		NamedNodeMap aa= aNode.getAttributes();
		// name stays null when this attribute is missing, so a later encode writes no name
		// attribute.
		if (aa.getNamedItem(strings[4]) != null) {
			result.setName(aa.getNamedItem(strings[4]).getNodeValue());
		}
		for (int i = 0; i < aNode.getChildNodes().getLength(); i++) {
			// Nodes without a local name, such as text nodes, are skipped. A repeated child name
			// keeps the last match because each setter overwrites, and aDepth is passed on
			// unchanged.
			if (aNode.getChildNodes().item(i).getLocalName() == null) continue;
			if (aNode.getChildNodes().item(i).getLocalName().equals(strings[5] )) {
				result.setBody(AttributeList.parse(aNode.getChildNodes().item(i), aDepth));
			}
			if (aNode.getChildNodes().item(i).getLocalName().equals(strings[2] )) {
				result.setChildren(ValueList.parse(aNode.getChildNodes().item(i), aDepth));
			}
		}
		return(result);
	}

}
