/*
 * Converts a list of Cell elements between a DOM node and XML bytes. A static initializer builds a
 * string table once at class load, and tagName and the tag and error texts are taken from it by
 * index. parse hands each matching child to Cell.parse, and write joins each Cell's bytes between
 * two tags. Both read the shared BaseElement prefix on every call.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class CellList extends ElementList<Cell> {

	public static final String tagName;

	private static final String[] lookupStrings;

	static {
		// decodes the XOR-encoded string table from two sources, each entry preceded by its length
		String[] strs = new String[4];
		int curStrIdx = 0;
		String[] sources = { "", "" };
		// Only the first entry's length is fixed here. For example, with 12 an entry spans chars 0
		// to 11, the next length is the char at 12, and that entry starts at 13.
		int[] firstLens = { 12, 41 };
		int[] keys = { 61, 116 };
		for (int part = 0; part < sources.length; part++) {
			String encoded = sources[part];
			int fullLen = encoded.length();
			int len = firstLens[part];
			int i = -1;
			while (true) {
				i++;
				char[] chars = encoded.substring(i, i + len).toCharArray();
				int j = 0;
				do {
					// The mask cycles every 7 chars, so j=8 uses the same value as j=1.
					chars[j] ^= keys[part] ^ ((j%7)==0? 54 : (j%7)==1? 85 : (j%7)==2? 109 : (j%7)==3? 54 : (j%7)==4? 52 : (j%7)==5? 63 : 19);
					j++;
				} while (j < chars.length);
				strs[curStrIdx++] = new String(chars).intern();
				if ((i += len) < fullLen) {
					len = encoded.charAt(i);
				} else {
					break;
				}
			}
		}
		lookupStrings = strs;
		// tagName is entry 1, the same tag that write emits last.
		tagName = lookupStrings[1];
	}

	public CellList() {
		super(new Cell());
	}

	public byte[] write(String indent, String space, String lineSep) {
		String prefix = BaseElement.getPrefix();
		XmlWriter writer = new XmlWriter(space, lineSep);
		writer.writePrefixed(indent + lookupStrings[0], valid);
		for (int i = 0; i < items.size(); i++) 
		{
			writer.writeRawBytes(items.get(i).toBytes(indent, space + "", lineSep));
			// with a prefix set only the first item is written and the closing tag is left out
			if (prefix != null)
				return writer.getOutput();
		}

		writer.writeOpenTag(indent + lookupStrings[1]);
		return writer.getOutput();
	}

	public static CellList parse(Node node, int index)  throws XmlException {
		Node childNode;
		String prefix = BaseElement.getPrefix();
		CellList ce = new CellList();
		ce.setNode(node);
		ce.setIndex(index);
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) 
		{
			// with a prefix set no child node is parsed
			if (prefix != null)
				break;
			childNode = null;
			// Nodes without a local name, such as text, are skipped, and each matching child is
			// parsed with this list's index.
			if (nodes.item(i).getLocalName()!=null || prefix!=null)
				if (nodes.item(i).getLocalName().equals(lookupStrings[3])) {
					childNode = nodes.item(i);
					Cell child = Cell.parse(childNode, index);
					ce.items.add(child);
				}
		}
		// Only a childless node fails; a node with only whitespace text passes and yields an empty
		// list.
		if (nodes.getLength() == 0)
			throw new XmlException(lookupStrings[2]);

		return ce;
	}
}
