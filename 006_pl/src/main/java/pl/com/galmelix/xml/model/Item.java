/*
 * Maps one XML element to an Item that holds an optional SignedInfoBuilder value and an optional
 * Extra, in both directions. fromNode reads a DOM node's children into a new Item, and toBytes
 * writes an Item back through an XmlWriter, embedding the bytes of its value and extra. Tag names
 * and the error message come from the strings array, which the static initializer fills once. Both
 * methods also branch on whether AbstractEnvelope.getDecodedStrings() returns null.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Item extends XmlNodeBase {

	public byte[] toBytes(String namespace, String prefix) {

		final XmlWriter w = new XmlWriter(namespace, prefix);
		String[] ANT = AbstractEnvelope.getDecodedStrings();
		w.writePrefixed(strings[3], valid); // add opening tag
		// When ANT is null the value is left out, but extra is still written if it is set.
		if (ANT != null) {
			if (value != null)
				w.writeRawBytes(value.serialize(namespace, prefix));
		}
		if (extra != null)
			w.writeRawBytes(extra.toBytes(namespace, prefix));
		// The element ends with strings[0], the same text that rootTag exposes.
		w.writeOpenTag(strings[0]);
		return w.getOutput();
	}

	public static Item fromNode(Node node)
			throws XmlException {

		Item root = new Item();
		NodeList children = node.getChildNodes();
		String[] ANT = AbstractEnvelope.getDecodedStrings();

		// without the decoded strings the loop starts past the last child
		int start = children.getLength();
		// If ANT is null, start stays at the child count, so an empty Item is returned without its
		// node set.
		if (ANT != null) {
			// An element with no child nodes at all is rejected, with strings[4] as the message.
			if (start == 0) {
				throw rethrow(new XmlException(strings[4]));
			}
			root.setNode(node);
			start = 0;
		}

		for (int i = start; i < children.getLength(); i++) {

			// local name
			String nodeName = children.item(i).getLocalName();
			if (ANT != null) {
				// Children without a local name, such as DOM text nodes, are skipped.
				if (nodeName == null)
					continue;
				nodeName = children.item(i).getLocalName();
			}

			boolean matches = nodeName.equals(strings[1]);
			if (ANT != null) {
				// Only the first child that matches strings[1] or strings[2] is read, because the
				// method returns at once and later children are ignored.
				if (matches) {
					root.setValue(SignedInfoBuilder.parse(children.item(i)));
					return root;
				}
				matches = children.item(i).getLocalName().equals(strings[2]);
			}
			if (matches) {
				root.setExtra(Extra.fromNode(children.item(i)));
				if (ANT != null)
					return root;
			}

			if (ANT == null)
				return root;
		}
		return root;
	}

	public SignedInfoBuilder getValue() {
		return value;
	}

	public void setValue(SignedInfoBuilder value) {
		this.value = value;
	}

	public Extra getExtra() {
		return extra;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	private static final String[] strings;
	public static final String rootTag;
	private SignedInfoBuilder value;
	private Extra extra;

	// decodes the tag names used above
	static {
		// Each segment follows a char that gives its length. Its chars are XORed with key ^ mask,
		// where the mask cycles through seven values by position. For example, position 0 with key
		// 43 uses 43 ^ 34 = 9.
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0012';
		int pos = -1;
		outer: while (true) {
			int key = 43;
			pos++;
			String part = data.substring(pos, pos + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 34;
						break;
					case 1:
						mask = 80;
						break;
					case 2:
						mask = 72;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 36;
						break;
					default:
						mask = 64;
						break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				} while (j < chars.length);
				String text = new String(chars).intern();
				// Mode -1 marks the first data block, which is decoded with key 43. When that
				// block ends, the loop moves to a second block decoded with key 70.
				switch (mode) {
				case 0:
					decoded[count++] = text;
					if ((pos += partLength) < dataLength) {
						partLength = data.charAt(pos);
						break;
					}
					break outer;
				default:
					decoded[count++] = text;
					if ((pos += partLength) < dataLength) {
						partLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = data.length();
					partLength = '\u0012';
					pos = -1;
					break;
				}
				key = 70;
				pos++;
				part = data.substring(pos, pos + partLength);
				mode = 0;
			}
		}
		strings = decoded;
		rootTag = strings[0];
	}

	/**
	 * Returns the exception unchanged, so callers can write throw rethrow(...).
	 */
	private static XmlException rethrow(XmlException ex) {
		return ex;
	}

}
