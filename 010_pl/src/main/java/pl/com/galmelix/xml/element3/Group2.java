/*
 * Turns a DOM element into a Group2 and writes it back out. parse records the node and depth and,
 * unless EntryWriter.getFlags() returns non-null, may take a URL from an attribute. It then walks
 * the children, passing each recognised child by local name to the Property,
 * CanonicalizationMethod, Group or DigestValue parser and storing the result through a setter.
 * serialize forwards to the inherited overload with a fixed element name taken from the string
 * table that the static initialiser fills.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.element.Group;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.XmlException;

public class Group2 extends EntryWriter {

	public static final String exportedText;
	private static final String[] strings;

	/**
	 * The first table entry supplies the element name, and the other arguments pass through
	 * unchanged.
	 */
	public byte[] serialize(String prefix, String uri, String prefix2) {
		return serialize(prefix, strings[0], uri, prefix2);
	}

	public static Group2 parse(Node node, int ownDepth) throws Exception {
		Group2 group = new Group2();
		group.setNode(node);

		// Read once per call; a non-null result skips the URL attribute and ends the child walk at
		// once.
		int[] stamp = EntryWriter.getFlags();

		group.setIndex(ownDepth);

		NamedNodeMap attrs = node.getAttributes();
		Node attrNode = attrs.getNamedItem(strings[6]);

		// children are read from the attribute node only when the stamp is set
		Node parent;
		if (stamp != null) {
			parent = attrNode;
		} else {
			if (attrNode != null) {
				// The URL is read from a different attribute than the one whose presence was just
				// tested.
				String type1 = attrs.getNamedItem(strings[2]).getNodeValue();

				group.setUrl(type1);
			}
			parent = node;
		}

		NodeList nodes = parent.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			if (stamp != null) {
				break;
			}

			// Text and comment nodes have no local name, so they are skipped here.
			if (nodes.item(i).getLocalName() != null) {
				String elementName = nodes.item(i).getLocalName();

				if (elementName.equals(strings[8])) {
					// The child property gets this group's own depth, not one deeper.
					group.setHrefWriter(Property.parse(nodes.item(i),
							ownDepth));
				} else if (nodes.item(i).getLocalName().equals(strings[7])) {
					CanonicalizationMethod canon = CanonicalizationMethod
							.parse(nodes.item(i));
					group.setOptions(canon);
				} else if (nodes.item(i).getLocalName().equals(strings[1])) {
					Group block = Group.parse(nodes.item(i));
					group.setSectionWriter(block);
				} else if (nodes.item(i).getLocalName().equals(strings[3])) {
					DigestValue certs = DigestValue
							.parse(nodes.item(i));
					group.setElement(certs);
				}
			}
		}

		// Every child node counts, text included, so a parent holding only whitespace does not
		// throw.
		if (nodes.getLength() == 0) {
			throw new XmlException(strings[4]);
		}
		return group;
	}

	// decodes the string table
	static {
		String[] decoded = new String[9];
		char partLength = '\u0012';
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int key = 59;
		int[] masks = { 73, 114, 120, 109, 50, 102, 52 };

		int position = -1;
		String part;

		while (true) {
			part = encoded.substring(++position, position + partLength);

			char[] chars = part.toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ masks[index % 7];
				index++;
			} while (index < chars.length);

			String text = new String(chars).intern();
			decoded[count++] = text;

			// The character right after each part gives the next part's length.
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
			} else {
				encoded = "";
				encodedLength = encoded.length();
				partLength = 22;
				position = -1;
				key = 79;
				break;
			}
		}

		for (;;) {
			part = encoded.substring(++position, position + partLength);

			char[] chars = part.toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ masks[index % 7];
				index++;
			} while (index < chars.length);

			String text = new String(chars).intern();
			decoded[count++] = text;

			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
			} else {
				break;
			}
		}

		strings = decoded;
		// Entry five is exposed as a public constant.
		exportedText = strings[5];
	}

	private static XmlException rethrow(XmlException exception) {
		return exception;
	}
}
