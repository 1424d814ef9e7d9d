/*
 * Reads and writes one XML element that carries an optional label attribute and at most one Detail
 * child. parse fills a Caption from a DOM node and hands the matching child to Detail.parse.
 * toBytes does the reverse through an XmlWriter, placing the Detail's own bytes inside the
 * element. Both methods branch on Part.getFlags(): a null result selects the full layout, and
 * anything else skips the attribute. Every tag and attribute name comes from tagNames, which the
 * static initializer fills once before either method can run.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Caption extends XmlNodeBase {
	
	/**
	 * Set to tagNames[1] in the static initializer, the same name toBytes writes last.
	 */
	public static final String tailTag;
	private String label = null;
	private Detail detail = null;
	
	public Detail getDetail() {
		return(detail);
	} 
	public void setDetail(Detail newDetail) {
		detail = newDetail;
	}
	
	public String getLabel() {
		return(label);
	}
	public void setLabel(String newLabel) {
		label = newLabel;
	}
	
	/**
	 * Output order is tagNames[2] with header in front, then the label attribute and blank line,
	 * then the Detail's bytes if a Detail is set, then tagNames[1]; XMLCODE and version pass
	 * unchanged to the nested Detail.
	 */
	public byte[] toBytes(String header, String XMLCODE, String version) {
		final int[] flags = Part.getFlags();
		
		XmlWriter writer = new XmlWriter(XMLCODE, version);
		writer.writeIndented(header + tagNames[2]);
		// Non-null flags leave out the label attribute and the blank line, but the Detail is still
		// written.
		if (flags == null) {
			if (label != null) {
				writer.writeAttribute(tagNames[3], label);
			}
			writer.writeBlankLine(valid);
		}
		if (detail != null) {
			writer.writeRawBytes(detail.toBytes(header, XMLCODE + "", version));
		} 
		writer.writeOpenTag(header + tagNames[1]);
		return writer.getOutput();
	}
	
	/**
	 * The index i is stored on the result and passed on to Detail.parse; with flags null every
	 * child named tagNames[0] replaces the Detail, so the last such child wins.
	 */
	public static Caption parse(Node parent, int i ) throws XmlException {
		Caption result = new Caption();
		result.setNode(parent);
		final int[] flags = Part.getFlags();
		result.setIndex(i);
		
		//start: 	read attributes
		NamedNodeMap attrMap = parent.getAttributes();
		Node labelAttr = attrMap.getNamedItem(tagNames[4]);
		// when flags are set the children are read from the attribute node
		Node source = labelAttr;
		if (flags == null) {
			if (labelAttr != null) {
				result.setLabel(attrMap.getNamedItem(tagNames[4]).getNodeValue());
			}
			// Only on this path are the children read from parent itself rather than from the
			// attribute node.
			source = parent;
		}
		NodeList nodes = source.getChildNodes();
		for(int j=0;j<nodes.getLength();j++) {
			String localName = nodes.item(j).getLocalName();
			// Children without a local name, such as text between elements, are skipped on the
			// normal path.
			if (flags == null && localName == null) {
				continue;
			}
			
			if( localName.equals( tagNames[0] ) ) {
				result.setDetail(Detail.parse(nodes.item(j), i));
			}
			// With flags set only the first child is examined.
			if (flags != null) {
				break;
			}
		}
		return(result);
	}
	
	private static final String tagNames[];

	static {
		String[] names = new String[5];
		int count = decode("", 9, 84, names, 0);
		decode("", 2, 17, names, count);
		tagNames = names;
		tailTag = tagNames[1];
	}

	// decodes a table of length-prefixed tag names
	private static int decode(String encoded, int firstLength, int key, String[] names, int count) {
		int pos = 0;
		int length = firstLength;
		while (true) {
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			int tagPos = 0;
			do {
				int mask;
				switch (tagPos % 7) {
				case 0:
					mask = 93;
					break;
				case 1:
					mask = 47;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 115;
					break;
				}
				// The mask cycles every seven chars of a name, so position 8 uses the mask of
				// position 1 (8 % 7 = 1).
				chars[tagPos] = (char) (chars[tagPos] ^ (key ^ mask));
				tagPos++;
			} while (tagPos < chars.length);
			names[count++] = new String(chars).intern();
			pos += length;
			if (pos >= encoded.length())
				return count;
			length = encoded.charAt(pos);
			pos++;
		}
	}
}
