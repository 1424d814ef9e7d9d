/*
 * Maps an XML element that holds one of two alternative children, a SecondaryElement or a
 * PrimaryElement. parse walks the DOM node's children and passes each one whose local name matches
 * to that child's parser. toBytes writes a prefixed opening line, then the bytes of one child,
 * then a closing call with tagName. The names come from the constants array that the static
 * initializer fills.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CompositeElement extends XmlNodeBase {

	/**
	 * Taken from constants[3], which toBytes also passes to writeOpenTag.
	 */
	public static final String tagName;
	private PrimaryElement primary = null;
	private SecondaryElement secondary = null;

	static {
		final String[] cs = new String[4];
		int csi = 0;

		String s888 = "";
		int i888 = s888.length();
		char c = (char) 6;
		int i = -1;

		// the constants are stored XOR-encoded in two packed strings,
		// each part prefixed by its length
		decode: while (true) {
			int key = 79;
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
						mask = 24;
						break;
					case 1:
						mask = 124;
						break;
					case 2:
						mask = 100;
						break;
					case 3:
						mask = 125;
						break;
					case 4:
						mask = 19;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 82;
						break;
					}
					// Same position-cycled mask scheme as in AttributedElement, here with key 79
					// on the first packed string and 8 on the second.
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
					tagName = CompositeElement.constants[3];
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
					c = (char) 11;
					i = -1;
					break;
				}
				key = 8;
				i++;
				s = s888.substring(i, i + c);
				nt = 0;
			}
		}
	}

	private static final String[] constants;

	public PrimaryElement getPrimary() {
		return primary;
	}

	public SecondaryElement getSecondary() {
		return secondary;
	}

	public void setPrimary(PrimaryElement prim) {
		this.primary = prim;
	}

	public void setSecondary(SecondaryElement prim) {
		this.secondary = prim;
	}

	/**
	 * serializacja
	 */
	public byte[] toBytes(String ind, String charset, String rsl) {
		XmlWriter writer = new XmlWriter(charset, rsl);
		String sint = ind;
		writer.writePrefixed(sint + constants[2], valid);

		// only one of the two children is written
		if (secondary != null) {
			writer.writeRawBytes(secondary.toBytes(ind, charset + "", rsl));
		} else if (primary != null) {
			writer.writeRawBytes(primary.toBytes(ind, charset + "", rsl));
		}

		writer.writeOpenTag(ind + CompositeElement.constants[3]);
		return writer.getOutput();
	}

	/**
	 * parsowanie na podstawie xml'a
	 */
	public static CompositeElement parse(Node node, int startLineNum) throws XmlException {
		CompositeElement element = new CompositeElement();

		NodeList nl = node.getChildNodes();
		Node node_;

		for (int i = 0; i < nl.getLength(); i++) {
			if ((node_ = nl.item(i)).getLocalName() != null) {

				// Because of the else-if, each child node matches at most one branch; a repeated
				// name overwrites the earlier value, and a child matching neither name is ignored.
				if (node_.getLocalName().equals(CompositeElement.constants[0])) {
					element.setSecondary(SecondaryElement.parse(nl.item(i), startLineNum));
				} else if (node_.getLocalName().equals(CompositeElement.constants[1])) {
					element.setPrimary(PrimaryElement.parse(nl.item(i), startLineNum));
				}
			}
		}

		return element;
	}

}
