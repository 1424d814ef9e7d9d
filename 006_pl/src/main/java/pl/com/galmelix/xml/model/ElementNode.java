/*
 * ElementNode reads one XML element from a DOM node and writes it back as bytes. A static
 * initializer fills an eleven-slot table of tag and attribute names, and both directions look up
 * names in that table. parse sets the node, an optional label and up to six child parts, each
 * chosen by the child's local name. encode delegates to the inherited serialize with a fixed tag
 * name.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public class ElementNode extends BaseElement2 {

	private static final String[] constants;
	static {
		int index = 0;
		String[] decodedStrings = new String[11];
		// the constants are stored as xor-encoded chunks in two packed batches;
		// each chunk after the first is prefixed with its length
		String d = "";
		int il = d
				.length();
		// The first batch starts with chunk length 23 and key 22. The second batch, set up below,
		// starts with length 9 and key 50.
		int cl = 23;
		int i = -1;
		int key = 22;
		boolean lastBatch = false;
		while (true) {
			i++;
			char[] ct = d.substring(i, i + cl).toCharArray();
			int j = 0;
			// the first character is always transformed
			do {
				int k;
				// k repeats every seven positions, so a character at j = 8 uses the same k (127)
				// as j = 1, combined with the batch key.
				switch (j % 7) {
				case 0:
					k = 19;
					break;
				case 1:
					k = 127;
					break;
				case 2:
					k = 31;
					break;
				case 3:
					k = 11;
					break;
				case 4:
					k = 91;
					break;
				case 5:
					k = 121;
					break;
				default:
					k = 25;
					break;
				}
				ct[j] = (char) (ct[j] ^ (key ^ k));
				j++;
			} while (j < ct.length);
			// One table entry is made per chunk, so the two batches together must hold exactly as
			// many chunks as the eleven slots.
			decodedStrings[index++] = new String(ct).intern();

			// i moves past the chunk; if data remains, the character there gives the next chunk's
			// length and is then skipped by i++.
			if ((i += cl) < il) {
				cl = d.charAt(i);
				continue;
			}
			if (lastBatch) {
				break;
			}
			lastBatch = true;
			d = "";
			il = d.length();
			cl = 9;
			i = -1;
			key = 50;
		}
		constants = decodedStrings;

		text = constants[0];

	}

	public byte[] encode(String name, String encoding) {
		// The tag name is table entry 8; name and encoding are passed through unchanged as
		// serialize's second and third arguments.
		return serialize(constants[8], name, encoding);
	}

	public static final String text;

	public static ElementNode parse(Node node) throws XmlException {
		final String[] d = AbstractSerializer.getStrings();
		ElementNode result = new ElementNode();
		result.setNode(node);
		NamedNodeMap map = node.getAttributes();
		// The label is set only when attribute entry 3 exists, and its value is read from
		// attribute entry 4.
		Node id = map.getNamedItem(constants[3]);
		if (id != null) {
			result.setLabel(map.getNamedItem(constants[4]).getNodeValue());
		}
		NodeList l = node.getChildNodes();
		int i = 0;
		while (i < l.getLength()) {

			String lname = l.item(i).getLocalName();

			// Nodes without a local name, such as text or comments, match no branch. Children with
			// unknown names are ignored. If a name repeats, the last matching child replaces the
			// earlier one.
			if (lname != null) {
				if (lname.equals(constants[2])) {
					Node n = l.item(i);
					Subject section = Subject.decode(n);
					result.setHeader(section);
				} else if (l.item(i).getLocalName().equals(constants[10])) {
					Node n = l.item(i);
					XmlGroup group = XmlGroup.parse(n);
					result.setDetail(group);
				} else if (l.item(i).getLocalName().equals(constants[6])) {
					Node n = l.item(i);
					Image2 image = Image2.parse(n);
					result.setExtra(image);
				} else if (l.item(i).getLocalName().equals(constants[9])) {
					Node n = l.item(i);
					ValidFrom text = ValidFrom.decode(n);
					result.setFooter(text);
				} else if (l.item(i).getLocalName().equals(constants[5])) {
					Node n = l.item(i);
					ValidTo link = ValidTo.decode(n);
					result.setNotes(link);
				} else if (l.item(i).getLocalName().equals(constants[7])) {
					Node n = l.item(i);
					BinaryData rules = BinaryData.fromNode(n);
					result.setRules(rules);
				}
			}
			i++;
		}
		// Only a node with no children at all is rejected, and only after the loop; a node holding
		// just whitespace text passes.
		if (l.getLength() == 0) {
			throw new XmlException(constants[1]);
		}

		return result;
	}
}
