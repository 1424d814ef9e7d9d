/*
 * Reads and writes one XML element that has an optional title attribute and up to three children,
 * held as Header5, ElementListQ and RecordList. parse picks children out by local name and hands
 * each one to that class's own parse with the same index. toBytes writes the start tag and
 * attribute, then inserts the children's serialized bytes in a fixed order. When Part.getFlags()
 * is non-null, both methods skip the title and work only with the RecordList field. Names come
 * from tagNames, which the static initializer fills once.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Document3 extends XmlNodeBase {

	/**
	 * Holds tagNames[1], the name toBytes writes after all the children.
	 */
	public static final String tagEnd;

	private String title  = null;
	private Header5 paragraph = null;
	private ElementListQ table = null;
	private RecordList image = null;

	public String getTitle() {
		return title;
	}
	public void setTitle(String newValue) {
		title = newValue;
	}

	public Header5 getParagraph() {
		return paragraph;
	}
	public void setParagraph(Header5 newValue) {
		paragraph = newValue;
	}

	public ElementListQ getTableElement() {
		return table;
	}
	public void setTableElement(ElementListQ newValue) {
		table = newValue;
	}

	public RecordList getImage() {
		return image;
	}
	public void setImage(RecordList newValue) {
		image = newValue;
	}

	/**
	 * With flags null the order is tagNames[5], the title attribute, a blank line, paragraph,
	 * table, image, then tagNames[1]; paragraph is written through toBytes, while table and image
	 * are written through serialize.
	 */
	public byte[] toBytes(String header, String XmlType, String version) {
		final int[] flags = Part.getFlags();
		XmlWriter out = new XmlWriter(XmlType, version);
		out.writeIndented(header + tagNames[5]);
		if (flags == null && title != null)
			out.writeAttribute(tagNames[0], title);
		if (flags == null)
			out.writeBlankLine(valid);
		if (flags == null && paragraph != null) {
			out.writeRawBytes(paragraph.toBytes(header, XmlType + "", version));
		}
		if (flags == null && table != null)
			out.writeRawBytes(table.serialize(header, XmlType + "", version));
		// The image is written on both paths, so with flags set it is the only child in the
		// output.
		if (image != null)
		{
			out.writeRawBytes(image.serialize(header, XmlType + "", version));
		}
		out.writeOpenTag(header + tagNames[1]);
		return out.getOutput();
	}

	/**
	 * With flags null each named child is tested against three names in turn, and a later child
	 * with the same name replaces the earlier one; with flags set only the first child of the
	 * tagNames[2] attribute node is looked at.
	 */
	public static Document3 parse(Node parent, int index) throws XmlException {
		Document3 result = new Document3();

		final int[] flags = Part.getFlags();

		result.setNode(parent);
		result.setIndex(index);

		//begin: 	read attributes
		NamedNodeMap attrMap = parent.getAttributes();
		Node titleAttr = attrMap.getNamedItem(tagNames[2]);
		// when flags are set the children are read from the attribute node
		Node source = titleAttr;
		if (flags == null) {
			if (titleAttr != null) {
				result.setTitle(attrMap.getNamedItem(tagNames[2]).getNodeValue());
			}
			source = parent;
		}
		NodeList nodes = source.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String localName = nodes.item(i).getLocalName();
			if (flags == null && localName == null)
				continue;

			// This first comparison is also the one that decides the image when flags are set,
			// because the reassignments below happen only on the normal path.
			boolean matches = localName.equals(tagNames[4]);
			if (flags == null) {
				if (matches)
					result.setParagraph(Header5.parse(nodes.item(i), index));

				// Reads the local name of the same node again for the table check.
				matches = nodes.item(i).getLocalName().equals(tagNames[6]);
				if (matches) {
					Node newNode = nodes.item(i);
					result.setTableElement(ElementListQ.parse(newNode, index));
				}

				// After this reassignment, matches refers to tagNames[3], so the shared check
				// below stores a RecordList.
				matches = nodes.item(i).getLocalName().equals(tagNames[3]);
			}
			// Reached on both paths; the result depends on which comparison last set matches.
			if (matches)
				result.setImage(RecordList.parse(nodes.item(i), index));

			if (flags != null)
				break;
		}

		return result;
	}

	private static final String tagNames[];

	static {
		String[] names = new String[7];
		int count = decode("", 2, 36, names, 0);
		decode("", 23, 98, names, count);
		tagNames = names;
		tagEnd = tagNames[1];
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
					mask = 113;
					break;
				case 1:
					mask = 109;
					break;
				case 2:
					mask = 103;
					break;
				case 3:
					mask = 17;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 35;
					break;
				}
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
