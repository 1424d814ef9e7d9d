/*
 * Reads and writes an XML element that holds an optional name attribute and a list of Param
 * children. parse builds a group from a DOM node: it takes the name from the node's attributes and
 * passes each matching child to Param.parse. serialize writes the tag, the name when set, each
 * child's own bytes, then a final tag, and Flags decides which of these steps run. All tag and
 * attribute names come from STRINGS, which decode fills in the static block.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ParamGroup extends XmlBase {
	/**
	 * The list is untyped, but serialize casts every element to Param, so any other element type
	 * fails there with a ClassCastException.
	 */
	protected ArrayList children = new ArrayList();
	private String name = null;

	public static final String ROOT_TAG;

	public ArrayList getChildren() {
		return children;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes made through either
	 * reference are shared.
	 */
	public void setChildren(ArrayList children) {
		this.children = children;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/*###PRINTER###*/
	public byte[] serialize(String ns_prefix, String ns_url, String doc_enc) {
		XmlWriter xml = new XmlWriter(ns_url,doc_enc);
		boolean active = Flags.isDisabled();

		// The name attribute and the blank line are written only when the flag is clear, and the
		// name only when it is non-null.
		xml.writeIndented(ns_prefix + STRINGS[5]);
		if (!active) {
			if (name != null)
				xml.writeAttribute(STRINGS[0], name);
			xml.writeBlankLine(
				dirty
			);
		}
		// When the flag is set, only the first child is written, and the method returns before the
		// final tag.
		if (children.size() > 0)
		for (int i = 0; i < children.size(); i++) {

			xml.writeRawBytes(
				((Param) children.get(i)).
					serialize(ns_prefix, ns_url + "", doc_enc)
			);
			if (active)
				return xml.getOutput();
		}
		xml.writeOpenTag(
			ns_prefix + STRINGS[2]
		);
		return xml.getOutput();
	}
	/*###PARSER###*/
	public static ParamGroup parse(Node node, int index) throws XmlException {
		ParamGroup e = new ParamGroup();
		boolean enabled = Flags.isEnabled();

		e.setNode(node);
		e.setIndex(index);

		/* properties */
		Node p_;
		NamedNodeMap attrs = node.getAttributes();
		// Presence is tested with the STRINGS[1] attribute, while the name, when set, is read from
		// the STRINGS[0] attribute.
		p_ = attrs.getNamedItem(STRINGS[1]);
		Node parent = p_;
		if (enabled) {
			if (p_ != null)
				e.setName(attrs.getNamedItem(STRINGS[0]).getNodeValue());
			// With the flag set, children are taken from the element itself. Otherwise parent
			// remains the looked-up attribute node, and the loop below stops on its first pass.
			parent = node;
		}
		/* childs */
		NodeList nodes = parent.getChildNodes();
		// Children whose local name is null, such as text nodes, are skipped. Children matching
		// STRINGS[4] are parsed as Param with the group's index.
		for(int i1 = 0; i1 < nodes.getLength(); i1++) {
			if (!enabled) break;
			String s_ = nodes.item(i1).getLocalName();
			if (s_ == null)
				continue;
			s_ = nodes.item(i1).getLocalName();
			if (s_.equals(STRINGS[4])) {

				Param node_ = Param.parse(nodes.item(i1),index);
				e.children.add(node_);
			}
		}
		// Fails only when the source node has no child nodes at all. Children that do not match
		// just leave the list empty.
		if (nodes.getLength() == 0)
			throw new XmlException(STRINGS[3]);

		return e;
	}

	private static final String[] STRINGS;

	static {
		String[] decoded = new String[6];
		// The first call fills from slot 0 and the second continues at the count it returns. Both
		// calls together must fit the six-slot array.
		int count = decode("", (char) 2, 125, decoded, 0);
		decode("", (char) 27, 71, decoded, count);
		STRINGS = decoded;
		ROOT_TAG = STRINGS[2];
	}

	// Unpacks length-prefixed, XOR-masked chunks into out, starting at count.
	private static int decode(String packed, char firstLength, int key, String[] out, int count) {
		// Each chunk after the first is preceded by one char giving its length. pos starts at -1
		// so that the first step lands on index 0, where the first chunk, of length firstLength,
		// begins.
		int pos = -1;
		int length = firstLength;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 57;
						break;
					case 1:
						mask = 81;
						break;
					case 2:
						mask = 85;
						break;
					case 3:
						mask = 43;
						break;
					case 4:
						mask = 45;
						break;
					case 5:
						mask = 73;
						break;
					default:
						mask = 57;
						break;
				}
				// Chars are XORed with key ^ mask, and the mask cycles every seven positions.
				// Interning the result lets equal strings share one instance.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return count;
			length = packed.charAt(pos);
		}
	}

}
