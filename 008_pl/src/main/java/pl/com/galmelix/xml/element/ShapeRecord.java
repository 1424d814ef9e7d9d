/*
 * Converts a shape element between a DOM node and a record of an optional name, a Detail child and
 * a TableList child. parse keeps the node and index and hands each matching child to Detail.parse
 * or TableList.parse. serialize writes the element through an XmlWriter, embedding each child's
 * own serialized bytes. Both methods use names from attrNames, filled by the static block at class
 * load, and a Flags check in each decides which parts are handled.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ShapeRecord extends XmlBase {

	private String name = null;
	private Detail detail = null;
	private TableList extra = null;
	private static final String[] attrNames;
	public static final String nodeKey;
	static {
		// Tag and attribute names are stored encoded; each segment is XOR-decoded once at class load.
		final String[] strings = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u0010';
		int offset = -1;
		int key = 15;
		boolean lastBatch = false;
		while (true) {
			// Each segment's length is stored in the char just before it; offset++ steps past that
			// char, so the first segment starts at 0.
			offset++;
			final char[] cArray = packed.substring(offset, offset + segmentLength).toCharArray();
			int k = 0;
			do {
				int c3;
				switch (k % 7) {
				case 0:
					c3 = 42;
					break;
				case 1:
					c3 = 114;
					break;
				case 2:
					c3 = 73;
					break;
				case 3:
					c3 = 107;
					break;
				case 4:
					c3 = 70;
					break;
				case 5:
					c3 = 7;
					break;
				default:
					c3 = 38;
					break;
				}
				// The mask cycles with period seven, so position 8 reuses the value of position 1,
				// combined with the batch key.
				cArray[k] = (char) (cArray[k] ^ (key ^ c3));
				k++;
			} while (k < cArray.length);
			strings[count++] = new String(cArray).intern();
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (lastBatch) {
				break;
			}
			// After the first packed string ends, one more batch is decoded with its own first
			// length and key; lastBatch ends the loop after it.
			packed = "";
			packedLength = packed.length();
			segmentLength = '\n';
			offset = -1;
			key = 123;
			lastBatch = true;
		}

		attrNames = strings;

		nodeKey = attrNames[0];
	}

	public static ShapeRecord parse(Node shapeNode, int index) throws XmlException {
		ShapeRecord shapeRecord = new ShapeRecord();
		shapeRecord.setNode(shapeNode);
		shapeRecord.setIndex(index);
		boolean booleanFlag = Flags.isEnabled();
		NamedNodeMap namedNodeMap = shapeNode.getAttributes();
		Node node = namedNodeMap.getNamedItem(attrNames[2]);
		// With the flag on, the name attribute is optional and the children are read from the
		// shape element itself.
		if (booleanFlag) {
			if (node != null) {
				shapeRecord.setName(namedNodeMap.getNamedItem(attrNames[2]).getNodeValue());
			}
			node = shapeNode;
		}
		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			String localName = nodeList.item(i).getLocalName();
			if (!booleanFlag) {
				if (localName.equals(attrNames[3])) {
					shapeRecord.setExtra(TableList.parse(nodeList.item(i), index));
				}
				break;
			}
			if (localName == null) {
				continue;
			}
			// Both checks run for every child, and a later match replaces an earlier Detail or
			// TableList through its setter.
			if (localName.equals(attrNames[3])) {
				Detail a = Detail.parse(nodeList.item(i), index);
				shapeRecord.setDetail(a);
			}
			if (nodeList.item(i).getLocalName().equals(attrNames[4])) {
				TableList parse = TableList.parse(nodeList.item(i), index);
				shapeRecord.setExtra(parse);
			}
		}
		return shapeRecord;
	}

	public TableList getExtra() {
		return extra;
	}

	public void setExtra(TableList extra) {
		this.extra = extra;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] serialize(String emptyLine, String cr, String ns) {
		XmlWriter xmlWriter = new XmlWriter(cr, ns);
		boolean b = Flags.isDisabled();
		StringBuilder sb2 = new StringBuilder();
		String a1 = sb2.append(emptyLine).append(attrNames[5]).toString();
		xmlWriter.writeIndented(a1);
		// The name attribute and the Detail child are written only when Flags.isDisabled() is
		// false; extra is written either way.
		if(!b) {
			if (name != null) {
				xmlWriter.writeAttribute(attrNames[1], name);
			}
			xmlWriter.writeBlankLine(dirty);
		}
		if(!b) {
			if (detail != null) {
				xmlWriter.writeRawBytes(detail.serialize(emptyLine, cr + "", ns));
			}
		}
		if (extra != null) {
			xmlWriter.writeRawBytes(extra.serialize(emptyLine, cr + "", ns));
		}
		xmlWriter.writeOpenTag(emptyLine + attrNames[0]);
		return xmlWriter.getOutput();
	}
}
