/*
 * Represents an element that holds a LinkElement2 child and an optional SimpleNode extension
 * child. parse scans the child nodes and hands each recognised one to that type's own parse,
 * passing the same index along. serialize writes an opening line, then the link's bytes, then the
 * extension's encoded bytes when one is present, and finally the closing tag. Names come from a
 * strings table built in the static initializer.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ResourceElement extends XmlNodeHolder {

	private SimpleNode extension = null;
	private LinkElement2 link = null;

	public LinkElement2 getLink() {
		return link;
	}

	public void setLink(LinkElement2 link) {
		this.link = link;
	}

	public SimpleNode getExtension() {
		return extension;
	}

	public void setExtension(SimpleNode extension) {
		this.extension = extension;
	}

	/**
	 * link must be non-null here, while a null extension is simply left out. The output order is
	 * always link then extension, whatever order the source document used.
	 */
	public byte[] serialize(String indent, String indentIncrement, String newLine) {
		XmlWriter writer = new XmlWriter(indentIncrement, newLine);
	
		writer.writePrefixed(indent + strings[2], active);
		writer.writeRawBytes(link.serialize(indent, indentIncrement + "", newLine));
		if (extension != null)
			writer.writeRawBytes(extension.encode(indent, indentIncrement + "", newLine));

		writer.writeOpenTag(indent + closeTag);
		
		return writer.getOutput();
	}

	public static ResourceElement parse(Node node, int index) throws XmlException {

		ResourceElement resource = new ResourceElement();
		resource.setNode(node);
		resource.setIndex(index);
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			String name = childNodes.item(i).getLocalName();
			// Nodes without a local name are ignored, and a repeated child name keeps the last
			// match. If no link child is found, link stays null and a later serialize call fails.
			if (name != null) {
				if (name.equals(strings[1]))
					resource.setExtension(SimpleNode.parse(childNodes.item(i), index));
				if (childNodes.item(i).getLocalName().equals(strings[3]))
					resource.setLink(LinkElement2.parse(childNodes.item(i), index));
			}
		}
		return resource;
	}

	private static final String[] strings;
	public static final String closeTag;
	// The texts are stored encoded: each block is a run of length-prefixed chunks,
	// every chunk XOR-ed with the block key and a seven-step table.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String[] blocks = { "", "" };
		char[] firstLengths = { 7, 7 };
		int[] keys = { 21, 88 };
		// The same chunk decoding as LinkElement2 is used, here with four slots shared by two
		// blocks whose first chunks both have length 7.
		for (int block = 0; block < blocks.length; block++) {
			String s = blocks[block];
			char x = firstLengths[block];
			int xor = keys[block];
			int i = 0;
			while (true) {
				char[] ss = s.substring(i, i + x).toCharArray();
				int k = 0;
				do {
					// For example, at k = 0 in block 1 the mask is 6 ^ 88 = 94.
					ss[k] ^= (k % 7 == 0 ? 6 : k % 7 == 1 ? 21 : k % 7 == 2 ? 79 : k % 7 == 3 ? 75 : k % 7 == 4 ? 30 : k % 7 == 5 ? 87 : 5) ^ xor;
					k++;
				} while (k < ss.length);
				decoded[count++] = new String(ss).intern();
				i += x;
				if (i >= s.length())
					break;
				x = s.charAt(i);
				i++;
			}
		}
		strings = decoded;
		// Here closeTag is the first decoded string, whereas LinkElement2 uses index 4.
		closeTag = strings[0];
	}
}
