/*
 * Describes a trailer element whose build writes only a fixed prefix and tag name and holds no
 * child data. The static block fills its two names once, and tagName exposes the first. parse
 * returns null without reading the node.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Trailer extends NodeBase {
	
	/**
	 * Index 0 is the tag name and index 1 is the prefix.
	 */
	private static final String[] labels;
	
	public static final String tagName;

	static {
		String[] decoded = new String[2];
		decodeLabels("", '\f', decoded);
		labels = decoded;
		tagName = labels[0];
	}

	// labels are stored XOR-masked as length-prefixed segments; the first segment length is passed separately
	private static void decodeLabels(String packed, char firstLength, String[] target) {
		int count = 0;
		int end = packed.length();
		int length = firstLength;
		int start = 0;
		while (true) {
			char[] chars = packed.substring(start, start + length).toCharArray();
			for (int n = 0; n < chars.length; n++)
				chars[n] = (char) (chars[n] ^ (51 ^ mask(n)));
			target[count++] = new String(chars).intern();
			start += length;
			if (start >= end)
				return;
			length = packed.charAt(start);
			start++;
		}
	}

	/**
	 * Cycles every seven positions; at n = 0 the applied value is 51 ^ 56 = 11.
	 */
	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 56;
		case 1:
			return 92;
		case 2:
			return 6;
		case 3:
			return 119;
		case 4:
			return 44;
		case 5:
			return 67;
		default:
			return 39;
		}
	}

	public Trailer() {
		super();
	}

	/**
	 * Writes the labels[1] prefix with the inherited valid flag, then the labels[0] tag.
	 */
	public byte[] build(String indent, String lineBreak) {
		XmlWriter xmlWriter = new XmlWriter(indent, lineBreak);
		xmlWriter.writePrefixed(labels[1], valid);
		xmlWriter.writeOpenTag(labels[0]);
		return xmlWriter.getOutput();
	}

	public static Trailer parse(Node nodeRoot) throws XmlEngineException {
		Trailer trailer = null;
		return trailer;
	}

}
