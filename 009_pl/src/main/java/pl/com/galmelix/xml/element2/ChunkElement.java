/*
 * Reads and writes one XML element that has a label child and optional style and footer children,
 * each handled by its own class. parse walks a DOM node's children and hands each matching child
 * to Certificate, Footer3 or AzList. serialize writes an opening, then the child bytes in a fixed
 * order, then a closing tag. Tag names come from a private string table that the static block
 * fills when the class loads, so the table is ready before either method can run.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.AzList;
import pl.com.galmelix.xml.element4.BaseElement;
import pl.com.galmelix.xml.element4.Certificate;
import pl.com.galmelix.xml.element4.Footer3;

public class ChunkElement extends BaseElement {

	/**
	 * Holds the table's last entry, which is the same entry serialize writes as the closing tag.
	 */
	public static final String label;
	
	private static final String strings[];
	
	// Decodes the class's string table from two encoded blocks
	static {
		
		String strs = "";
		int length = strs.length();
		// Five slots; each segment decoded by the loop below fills the next slot in order.
		String decoded[] = new String[5];
		
		int i = 0;
		int len = 23;
		int key = 2;
		int pos = -1;
		boolean last = false;
		
		for (;;) {
			pos++;
			// pos starts at -1 and is incremented first, so after the first segment this step
			// skips the length character that precedes each following segment.
			char[] chars = strs.substring(pos, pos + len).toCharArray();
			int k = 0;
			do {
				int value;
				switch (k % 7) {
				case 0: value = 34;
				break;
				case 1: value = 17;
				break;
				case 2: value = 81;
				break;
				case 3: value = 31;
				break;
				case 4: value = 41;
				break;
				case 5: value = 34;
				break;
				default: value = 27;
				}
				// The mask mixes the block key with a value picked by k mod 7; for example, with
				// key 2 at k=0 the mask is 2^34=32.
				chars[k] = (char) (chars[k] ^ (key ^ value));
				k++;
			} while (k < chars.length);
			decoded[i++] = new String(chars).intern();
			pos += len;
			// A character after the segment gives the next segment's length; when none is left,
			// the loop switches to the second block and stops after finishing it.
			if (pos < length) {
				len = strs.charAt(pos);
				continue;
			}
			if (last) {
				break;
			}
			strs = "";
			length = strs.length();
			len = 10;
			key = 9;
			pos = -1;
			last = true;
		}
		strings = decoded;
		label = decoded[4];
	}
	
	public byte[] serialize(String indent, String nl, String charsetName) {

		XmlWriter writer = new XmlWriter(nl, charsetName);
		
		writer.writePrefixed(indent + strings[1], valid);
		
		// The label is written first and without a check; style and footer follow only when set,
		// in that order.
		writer.writeRawBytes(getLabel().encode(indent, nl + "", charsetName));

		if (style != null) {
			writer.writeRawBytes(style.serialize(indent, nl + "", charsetName));
		}
		
		if (footer != null) {
			writer.writeRawBytes(footer.serialize(indent, nl + "", charsetName));
		}
		
		writer.writeOpenTag(indent + strings[4]);

		return writer.getOutput();
	}
	
	public static ChunkElement parse(Node node, int pos) throws XmlException {

		ChunkElement ie = new ChunkElement();
		ie.setNode(node);
		ie.setIndex(pos);
		NodeList nl = node.getChildNodes();

		// Children with a null local name, such as text nodes, are skipped. If a name repeats, the
		// later child replaces the earlier one, and pos is passed unchanged to every child parser.
		for (int i = 0; i < nl.getLength(); i += 1) {
			String localName = nl.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[3])) {
				ie.setLabel(Certificate.parse(nl.item(i), pos));
			}
			if (nl.item(i).getLocalName().equals(strings[2])) {
				ie.setStyle(Footer3.parse(nl.item(i), pos));
			}
			if (nl.item(i).getLocalName().equals(strings[0])) {
				ie.setFooter(AzList.parse(nl.item(i), pos));
			}
		}

		return ie;
	}
}
