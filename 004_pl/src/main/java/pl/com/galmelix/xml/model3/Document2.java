/*
 * Holds a document element made of a header, an optional item list, an optional summary and an
 * optional index, and turns it into XML bytes and back. parse walks a DOM node's children, matches
 * each by local name against the static string table and hands it to that child type's own parse
 * method. render writes the element through an XmlWriter and appends each child's rendered bytes
 * in a fixed order. Both methods consult BaseElement.getStringCache(); when it returns null, parse
 * reads no children and render writes no items or summary.
 */
package pl.com.galmelix.xml.model3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends NodeHolder {
	/**
	 * Set from slot 4 of the string table, which render also writes as its final tag.
	 */
	public static final String rootName;
	private Form header = null;
	private ArrayList<Item2> items = null;


	private AllDataObjectsTimeStamp summary = null;
	private AnNodeList index2 = null;


	/**
	 * Slot use: 0 first tag, 1 item, 2 index, 3 error message, 4 root, 5 header, 6 summary.
	 */
	private static final String[] keys;
	static {
		// Decodes the length-prefixed, XOR-masked string table, read from two encoded parts.
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u0018';
		int pos = -1;
		int key = 105;
		boolean lastPart = false;
		while (true) {
			pos++;
			// pos starts at -1, so the first increment skips to the first segment's characters.
			char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven characters, so index 8 uses the case-1 mask.
				switch (index % 7) {
					case 0:
						mask = 44;
						break;
					case 1:
						mask = 26;
						break;
					case 2:
						mask = 73;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 59;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 99;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// The character right after a segment gives the next segment's length; once the first
			// part runs out, the second part is loaded with its own starting length and key, and
			// the loop ends after it.
			if ((pos += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			segmentLength = '\u0010';
			pos = -1;
			key = 98;
			lastPart = true;
		}
		keys = decoded;
		rootName = keys[4];
	}

	public AllDataObjectsTimeStamp getSummary() {
		return summary;
	}

	public void setSummary(AllDataObjectsTimeStamp summary) {
		this.summary = summary;
	}

	public Form getHeader() {
		return header;
	}

	public AnNodeList getIndex2() {
		return index2;
	}

	public void setIndex2(AnNodeList index2) {
		this.index2 = index2;
	}

	public void setHeader(Form header) {
		this.header = header;
	}

	public ArrayList<Item2> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item2> items) {
		this.items = items;
	}

	/**
	 * Writes the first tag with the modified flag, then the header, then each item in list order
	 * or else the summary, then the index if set, and ends with prefix plus rootName; appending an
	 * empty string leaves the indent unchanged.
	 */
	public byte[] render(String prefix, String indentLevel, String newLine) {
		XmlWriter writer = new XmlWriter(indentLevel, newLine);
		String[] cache = BaseElement.getStringCache();
		writer.writePrefixed(prefix + keys[0], modified);
		byte[] headerContent = header.render(prefix, indentLevel + "", newLine);
		writer.writeRawBytes(headerContent);
		if (cache != null) {
			// The summary is only written when there are no items.
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					writer.writeRawBytes(items.get(i).render(prefix, indentLevel + "", newLine));
				}
			} else {
				writer.writeRawBytes(summary.render(prefix, indentLevel + "", newLine));
			}
		}
		if (index2 != null) {
			writer.writeRawBytes(index2.serialize(prefix, indentLevel + "", newLine));
		}
		writer.writeOpenTag(prefix + keys[4]);
		return writer.getOutput();
	}

	/**
	 * Children without a local name are skipped. A repeated header, summary or index replaces the
	 * earlier one, while items are collected in document order.
	 */
	public static Document2 parse(Node node, int defLogLevel) throws XmlException {
		Document2 document2 = new Document2();
		document2.setNode(node);
		ArrayList<Item2> tmpItems = null;
		String[] cache = BaseElement.getStringCache();
		document2.setIndex(defLogLevel);
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (cache == null) {
				break;
			}
			String nodeName = nodeList.item(i).getLocalName();
			if (nodeName == null) {
				continue;
			}
			nodeName = nodeList.item(i).getLocalName();
			if (nodeName.equals(keys[5])) {
				Form form = Form.parse(nodeList.item(i), defLogLevel);
				document2.setHeader(form);
				continue;
			}
			if (nodeList.item(i).getLocalName().equals(keys[1])) {
				Item2 tmpItem = Item2.parse(nodeList.item(i), defLogLevel);
				if (tmpItems == null) {
					tmpItems = new ArrayList<>();
				}
				tmpItems.add(tmpItem);
				continue;
			}
			if (nodeList.item(i).getLocalName().equals(keys[6])) {
				AllDataObjectsTimeStamp allDataObjectsTimeStamp = AllDataObjectsTimeStamp.parse(nodeList.item(i), defLogLevel);
				document2.setSummary(allDataObjectsTimeStamp);
				continue;
			}
			if (nodeList.item(i).getLocalName().equals(keys[2])) {
				AnNodeList anNodeList = AnNodeList.parse(nodeList.item(i), defLogLevel);
				document2.setIndex2(anNodeList);
			}
		}
		if (tmpItems != null) {
			document2.setItems(tmpItems);
		}
		// Checked after the loop, so only a node with no child nodes at all fails here.
		if (nodeList.getLength() == 0) {
			throw new XmlException(keys[3]);
		}
		return document2;
	}
}
