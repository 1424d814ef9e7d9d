/*
 * Maps an XML element with two optional children, a SimpleNode and an Item from the element2
 * package. parse records the DOM node and start line, then fills each child by matching element
 * children by local name. toBytes writes a prefixed opening line, then each child that is present
 * in a fixed order, then a closing call with tagName. The constants used for matching and writing
 * come from the static initializer.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Item;
import pl.com.galmelix.xml.element2.SimpleNode;

public class ContainerElement2 extends XmlNodeBase {

	public static final String tagName;
	/**
	 * Protected, so subclasses can read or replace the children directly without going through the
	 * setters.
	 */
	protected SimpleNode primary = null;
	protected Item secondary = null;

	static {
		final String[] cs = new String[4];
		int csi = 0;

		String s888 = "";
		int i888 = s888.length();
		char c = (char) 9;
		int i = -1;

		// the constants are stored XOR-encoded in two packed strings,
		// each part prefixed by its length
		decode: while (true) {
			int key = 85;
			i++;
			String s = s888.substring(i, i + c);
			int nt = -1;
			while (true) {
				final char[] charArray = s.toCharArray();
				int j1 = 0;
				do {
					int mask;
					switch (j1 % 7) {
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 15;
						break;
					case 2:
						mask = 113;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 31;
						break;
					case 5:
						mask = 31;
						break;
					default:
						mask = 61;
						break;
					}
					// The mask index cycles modulo 7; cases 4 and 5 use the same mask value, so
					// positions 4 and 5 of each cycle are changed identically.
					charArray[j1] = (char) (charArray[j1] ^ (key ^ mask));
					j1++;
				} while (j1 < charArray.length);

				final String decoded = new String(charArray).intern();
				switch (nt) {
				case 0:
					cs[csi++] = decoded;
					if ((i += c) < i888) {
						c = s888.charAt(i);
						break;
					}
					constants = cs;
					tagName = ContainerElement2.constants[1];
					break decode;
				default:
					cs[csi++] = decoded;
					if ((i += c) < i888) {
						c = s888.charAt(i);
						continue decode;
					}
					// continue with the second packed string
					s888 = "";
					i888 = s888.length();
					c = (char) 12;
					i = -1;
					break;
				}
				key = 116;
				i++;
				s = s888.substring(i, i + c);
				nt = 0;
			}
		}
	}

	private static final String[] constants;

	public Item getSecondary() {
		return secondary;
	}

	public void setSecondary(Item sec) {

		this.secondary = sec;
	}

	public SimpleNode getPrimary() {
		return primary;
	}

	public void setPrimary(SimpleNode object) {

		this.primary = object;

	}

	public byte[] toBytes(String indent, String charset, String rsl) {
		XmlWriter writer = new XmlWriter(charset, rsl);

		writer.writePrefixed(indent + constants[2], valid);

		// Unlike CompositeElement, both children are written when present: primary first through
		// buildPayload, then secondary through toBytes.
		if (primary != null) {
			writer.writeRawBytes(primary.buildPayload(indent, charset + "", rsl));
		}

		if (secondary != null) {

			writer.writeRawBytes(secondary.toBytes(indent, charset + "", rsl));
		}

		writer.writeOpenTag(indent + ContainerElement2.constants[1]);
		return writer.getOutput();
	}

	/**
	 * parsowanie na podstawie xml'a
	 */
	public static ContainerElement2 parse(Node node, int startLineNum) throws XmlException {
		ContainerElement2 element = new ContainerElement2();
		element.setNode(node);
		element.setIndex(startLineNum);

		NodeList nl = node.getChildNodes();
		Node node_;

		// Nodes with a null local name are skipped; a repeated child name keeps only the last
		// match, and both child parsers get the same startLineNum.
		for (int i = 0; i < nl.getLength(); i++) {
			if ((node_ = nl.item(i)).getLocalName() != null) {

				if (node_.getLocalName().equals(ContainerElement2.constants[0])) {
					element.setPrimary(
							SimpleNode.parse(nl.item(i), startLineNum));
				}

				if (nl.item(i).getLocalName().equals(ContainerElement2.constants[3])) {
					element.setSecondary(
							Item.fromNode(nl.item(i), startLineNum));
				}
			}
		}

		return element;
	}

}
