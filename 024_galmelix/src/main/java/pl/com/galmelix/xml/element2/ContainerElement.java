/*
 * Builds a ContainerElement from a DOM node by checking the node's local name against a table of
 * strings and sorting its child elements into a leading CommentNode and a trailing HexBinaryNode.
 * What parse examines depends on Base64Node.getEnabled(). When it is on, each child with a local
 * name is compared. When it is off, only the first child is looked at, and a match sets the
 * trailing node. The static initializer fills the string table when the class is loaded, before
 * parse can use it.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ContainerElement extends XmlNodeBase {
	/**
	 * Assigned from strings[2] once the table has been unpacked.
	 */
	public final static String textConstant;

	private static final String[] strings;

	protected CommentNode leading;
	protected HexBinaryNode trailing;

	/**
	 * The result records the source node and index; a node whose local name does not match
	 * strings[4] raises XmlException with strings[0] as its message.
	 */
	public static ContainerElement parse(Node node, int index) throws XmlException {
		boolean useNodes = Base64Node.getEnabled();
		if (node.getLocalName().equals(strings[4])) {
			ContainerElement xml = new ContainerElement();
			xml.setNode(node);
			xml.setIndex(index);
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				String name = children.item(i).getLocalName();
				// Without the flag only the first child is examined.
				if (!useNodes) {
					if (name.equals(strings[1]))
						xml.setTrailing(HexBinaryNode.parse(children.item(i), index));
					// The loop ends here whether or not the first child matched.
					break;
				}
				if (name != null) {
					// Setters overwrite, so a later matching child replaces an earlier one.
					if (name.equals(strings[1]))
						xml.setLeading(CommentNode.parse(children.item(i), index));
					else if (children.item(i).getLocalName().equals(strings[3]))
						xml.setTrailing(HexBinaryNode.parse(children.item(i), index));
				}
			}
			return xml;
		}
		throw new XmlException(strings[0]);
	}

	public CommentNode getLeading() {
		return leading;
	}

	public void setLeading(CommentNode leading) {
		this.leading = leading;
	}

	public HexBinaryNode getTrailing() {
		return trailing;
	}

	public void setTrailing(HexBinaryNode trailing) {
		this.trailing = trailing;
	}

	static {
		// Unpacks the string constants from two packed blocks of length-prefixed chunks.
		String[] strs = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '(';
		int offset = -1;
		int key = 19;
		boolean lastBlock = false;
		for (;;) {
			offset++;
			char[] cs = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 87;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 95;
					break;
				default:
					mask = 47;
					break;
				}
				// Each char is XORed with key ^ mask, and the mask cycles through seven values by
				// position; for example pos 8 gives pos % 7 = 1, mask 124, and with key 19 the XOR
				// value is 19 ^ 124 = 111.
				cs[pos] = (char) (cs[pos] ^ (key ^ mask));
				pos++;
			} while (pos < cs.length);
			strs[count++] = new String(cs).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				// The char right after a chunk holds the next chunk's length; the offset++ at the
				// loop top steps past it.
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = "".length();
			// The second block uses key 21 and a first chunk length of 025 octal; after it is used
			// up, lastBlock stops the loop.
			chunkLength = '\025';
			offset = -1;
			key = 21;
			lastBlock = true;
		}
		strings = strs;
		textConstant = strings[2];
	}
}
