/*
 * Maps one XML element to an object with an optional ContainerElement2 header child and an
 * optional Footer child, and back. parse walks a DOM node's children and gives each child whose
 * local name matches a decoded string to that type's own parse. encode writes a leading line, then
 * the header's and footer's bytes, then the closing string also exposed as endTag.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

public class XmlContainer
extends pl.com.galmelix.xml.XmlNodeBase

{

	public static final String endTag;

	protected ContainerElement2 header = null;
	protected Footer footer = null;

	/**
	 * Filled once by the static block. encode writes entries 0 and 1, and parse matches child
	 * names against entries 2 and 3.
	 */
	private static final String[] strings;

	static {
		// two packed groups of length-prefixed segments, each group XOR-ed with its own key
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 12;
		int key = 96;
		boolean lastGroup = false;
		int[] mix = {6, 108, 107, 54, 34, 82, 118};
		int p = -1;
		while (true) {
			p++;
			char[] chars = packed.substring(p, p + segmentLength).toCharArray();
			int index = 0;
			do {
				// Each character is XOR-ed with key ^ mix[index % 7], so the mask repeats every
				// seven characters; with key 96, index 0 and index 7 both use 96 ^ 6 = 102.
				chars[index] = (char) (chars[index] ^ (key ^ mix[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			p += segmentLength;
			if (p < packedLength) {
				// The character right after a segment holds the next segment's length; the p++ at
				// the top of the loop steps over it.
				segmentLength = packed.charAt(p);
				continue;
			}
			if (lastGroup) break;
			lastGroup = true;
			packed = "";
			packedLength = "".length();
			// The second group starts over with its own first length and key; p = -1 so the next
			// p++ lands on 0.
			segmentLength = 9;
			key = 7;
			p = -1;
		}
		strings = decoded;
		endTag = strings[1];
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer aValue) {
		footer = aValue;
	}

	public ContainerElement2 getHeader() {
		return header;
	}

	public void setHeader(ContainerElement2 aValue) {
		header = aValue;
	}

	public byte[] encode(String aTab, String aLineFeed, String aEncoding) {
		pl.com.galmelix.xml.XmlWriter result = new pl.com.galmelix.xml.XmlWriter(aLineFeed, aEncoding);
		String header=pl.com.galmelix.xml.element5.BaseElement.getPrefix();
		result.writePrefixed(aTab + strings[0], valid);
		// Header bytes always come before footer bytes; a null child is left out with nothing
		// written in its place.
		if (this.header != null) {
			result.writeRawBytes(this.header.encode(aTab, aLineFeed + "", aEncoding));
		}
		if (footer != null) {
			result.writeRawBytes(footer.encode(aTab, aLineFeed + "", aEncoding));
		}
		result.writeOpenTag(aTab + strings[1]);
		return(result.getOutput());
	}

	public static pl.com.galmelix.xml.element5.XmlContainer parse(Node aNode, int aDepth) throws pl.com.galmelix.xml.XmlException {
		XmlContainer result = new XmlContainer();
		String header=pl.com.galmelix.xml.element5.BaseElement.getPrefix();
		result.setNode(aNode);
		result.setIndex(aDepth);
		for (int i = 0; i < aNode.getChildNodes().getLength(); i++) {
			// Text and comment nodes have no local name and are skipped before any equals call.
			if (aNode.getChildNodes().item(i).getLocalName() == null) continue;
			if (aNode.getChildNodes().item(i).getLocalName().equals(strings[2] )) {
				// A later child with the same name replaces an earlier one through the setter;
				// aDepth is passed on unchanged rather than increased.
				result.setHeader(ContainerElement2.parse(aNode.getChildNodes().item(i), aDepth));
			}
			if (aNode.getChildNodes().item(i).getLocalName().equals(strings[3] )) {
				result.setFooter(Footer.parse(aNode.getChildNodes().item(i), aDepth));
			}
		}
		return(result);
	}

}
