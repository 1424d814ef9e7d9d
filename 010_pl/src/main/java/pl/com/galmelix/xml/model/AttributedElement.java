/*
 * Maps one XML element that has an optional name attribute and up to two optional child elements,
 * one parsed as XmlDetail and one as ArrayElement. parse builds an instance from a DOM node: it
 * reads the attribute, then matches element children by local name against the decoded constants.
 * toBytes writes the element back through an XmlWriter and hands each child that is present to
 * that child's own serializer. The static initializer must fill constants before either method
 * runs, and class initialization makes sure of that.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AttributedElement extends XmlNodeBase {
	/**
	 * Set once in the static initializer from constants[2], the same string toBytes passes to
	 * writeOpenTag at the end of its output.
	 */
	public static final String tagName;

	private String name = null;
	private XmlDetail options = null;
	private ArrayElement extra = null;

	static {
		final String[] cs = new String[6];
		int csi = 0;

		String s888 = "";
		int i888 = s888.length();
		char c = (char) 2;
		int i = -1;

		// the constants are stored XOR-encoded in two packed strings,
		// each part prefixed by its length
		decode: while (true) {
			int key = 7;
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
						mask = 124;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 7;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 123;
						break;
					}
					// Each character is XORed with the per-pass key combined with a mask chosen by
					// position modulo 7, so the masks repeat every seven characters; for example,
					// position 8 uses the case 1 mask.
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
					// The array is assigned only after every part has been decoded, and tagName is
					// read from it only at that point.
					constants = cs;
					tagName = AttributedElement.constants[2];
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
					c = (char) 9;
					i = -1;
					break;
				}
				key = 96;
				i++;
				s = s888.substring(i, i + c);
				nt = 0;
			}
		}
	}

	private static final String[] constants;

	public ArrayElement getExtra() {
		return extra;
	}

	public void setExtra(ArrayElement extr) {
		this.extra = extr;
	}

	public XmlDetail getOptions() {
		return options;
	}

	public void setOptions(XmlDetail options) {
		this.options = options;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] toBytes(String ind, String charset, String rsl) {
		XmlWriter writer = new XmlWriter(charset, rsl);
		String sint = ind;
		writer.writeIndented(sint + constants[1]);

		if (name != null)
			writer.writeAttribute(constants[5], name);

		writer.writeBlankLine(valid);

		// Children are written after the opening line, options before extra; each uses the same
		// indent and charset and returns its own bytes.
		if (options != null)
			writer.writeRawBytes(options.toBytes(ind, charset + "", rsl));

		if (extra != null) {

			writer.writeRawBytes(extra.serialize(ind, charset + "", rsl));

		}
		writer.writeOpenTag(ind + constants[2]);
		return writer.getOutput();
	}

	/**
	 * parsowanie na podstawie xml'a
	 */
	public static AttributedElement parse(Node node, int startLineNum) throws XmlException {
		AttributedElement element = new AttributedElement();

		element.setNode(node);

		element.setIndex(startLineNum);

		NamedNodeMap attrs = node.getAttributes();
		// If the attribute is missing, name stays null and toBytes leaves it out.
		Node n = attrs.getNamedItem(constants[0]);

		if (n != null)
			element.setName(n.getNodeValue());

		NodeList nl = node.getChildNodes();
		Node node_;

		// Nodes with a null local name, such as text and comment nodes, are skipped; if a child
		// name repeats, the later match replaces the earlier one through the setter.
		for (int i = 0; i < nl.getLength(); i++) {
			if ((node_ = nl.item(i)).getLocalName() != null) {

				if (node_.getLocalName().equals(constants[4])) {
					element.setOptions(
							XmlDetail.parse(nl.item(i), startLineNum));
				}

				if (nl.item(i).getLocalName().equals(constants[3])) {
					element.setExtra(
							ArrayElement.parse(nl.item(i), startLineNum));
				}
			}
		}

		return element;
	}

}
