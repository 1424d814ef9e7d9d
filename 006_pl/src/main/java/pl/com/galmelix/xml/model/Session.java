/*
 * Models an XML element with an optional FileLocation child. parse keeps the first child whose
 * local name matches and rejects a node with no children. encode writes a prefixed start, the
 * location's bytes and a closing tag. Names come from a string table built in the static
 * initializer.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Session extends XmlNodeBase {

	public static final String SESSION_TAG;
	private FileLocation signature = null;

	public FileLocation getSignature() {
		return this.signature;
	}

	public void setSignature(FileLocation signature) {
		this.signature = signature;
	}

	public byte[] encode(String encodedBasePath, String xmlBase) {
		return this.encodeWith(strings[2], encodedBasePath, xmlBase);
	}

	/**
	 * The same name is passed to writePrefixed and to writeOpenTag. If
	 * AbstractSerializer.getStrings() returns null, only the prefixed start is written.
	 */
	public byte[] encodeWith(String name, String encodedBasePath, String xmlBase) {
		String[] flags = AbstractSerializer.getStrings();
		XmlWriter elemWriter = new XmlWriter(encodedBasePath, xmlBase);
		elemWriter.writePrefixed(name, valid);
		if (flags != null) {
			if (this.signature != null) {
				elemWriter.writeRawBytes(this.signature.transform(encodedBasePath, xmlBase));
			}
			elemWriter.writeOpenTag(name);
		}
		return elemWriter.getOutput();
	}

	/**
	 * Children are visited in document order, and nodes with a null local name, such as text, are
	 * skipped.
	 */
	public static Session parse(Node node) throws XmlException {
		Session session = new Session();
		String[] flags = AbstractSerializer.getStrings();
		session.setNode(node);
		NodeList nodes = node.getChildNodes();
		int index = 0;
		NodeList nodes1;
		for (;;) {
			if (index < nodes.getLength()) {
				if (flags == null) {
					nodes1 = nodes;
					break;
				}
				String name = nodes.item(index).getLocalName();
				if (name != null) {
					if (name.equals(strings[1])) {
						FileLocation location = FileLocation.fromNode(nodes.item(index));
						session.setSignature(location);
						// Only the first signature element is read.
						nodes1 = nodes;
						break;
					}
				}
				index++;
				if (flags == null) {
					nodes1 = nodes;
					break;
				}
				continue;
			}
			nodes1 = nodes;
			break;
		}
		// This checks whether the node has any children at all. A node whose children do not match
		// still returns a session with a null signature.
		if (nodes1.getLength() == 0) {
			throw new XmlException(strings[3]);
		} else {
			return session;
		}
	}

	private static final String[] strings;

	// Decodes the class's string table.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int partLength = 8;
		int pos = -1;
		int key = 110;
		boolean secondPart = false;
		for (;;) {
			// The first part is eight characters long. The length of each later part is read from
			// the character that follows the part before it.
			char[] chars = encoded.substring(++pos, pos + partLength).toCharArray();
			int len = chars.length;
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 34;
					break;
				case 1:
					mask = 75;
					break;
				case 2:
					mask = 16;
					break;
				case 3:
					mask = 119;
					break;
				case 4:
					mask = 91;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 1;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < len);
			decoded[count++] = new String(chars).intern();
			// A second pass runs with key 121 and ends the loop once its text is used up. The four
			// slots must hold every part from both passes.
			if ((pos += partLength) < encodedLength) {
				partLength = encoded.charAt(pos);
			} else if (!secondPart) {
				secondPart = true;
				encoded = "";
				encodedLength = "".length();
				partLength = 8;
				pos = -1;
				key = 121;
			} else {
				break;
			}
		}
		strings = decoded;
		SESSION_TAG = strings[0];
	}

}
