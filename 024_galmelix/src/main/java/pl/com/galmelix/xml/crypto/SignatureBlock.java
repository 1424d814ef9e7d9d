/*
 * Wraps a signature element that carries one KeyInfo2 child: parse reads it from a DOM node and
 * toBytes writes it back. Tag names and error text come from the strings table, which is built
 * once at class load, and elementName is its second entry.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureBlock extends XmlNodeBase {
	public static final String elementName;

	/**
	 * Set by parse from the first matching child or by setKeyInfo; toBytes needs it non-null.
	 */
	private KeyInfo2 keyInfo;

	private static final String[] strings;

	static {
		// Decoded the same way as in ReferenceList, but with different masks and keys and only
		// four slots.
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		int chunkLength = '.';
		int offset = -1;
		int key = 51;
		boolean lastBlock = false;
		// the constants are packed in two blocks; each chunk after the first is prefixed by its length
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 63;
					break;
				case 1:
					mask = 14;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 106;
					break;
				case 5:
					mask = 14;
					break;
				default:
					mask = 82;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			chunkLength = '\u0011';
			offset = -1;
			key = 65;
			lastBlock = true;
		}
		strings = decoded;
		elementName = strings[1];
	}

	/**
	 * Writes the opening element, then the key info serialized with the same prefix and namespace,
	 * then the tag named by elementName; a null keyInfo makes this throw NullPointerException.
	 */
	public byte[] toBytes(String prefix, String nsUrl) {
		XmlWriter o = new XmlWriter(prefix, nsUrl);
		o.writePrefixed(strings[2], this.valid);
		o.writeRawBytes(this.keyInfo.toBytes(prefix, nsUrl));
		o.writeOpenTag(strings[1]);
		return o.getOutput();
	}

	public static SignatureBlock parse(Node node) throws XmlException {
		SignatureBlock sl = new SignatureBlock();
		// A non-zero flag returns the new block at once, before the node is attached or any child
		// is read.
		int flag = Guard.flag();
		NodeList nodes = node.getChildNodes();
		if (flag != 0) {
			return sl;
		}
		// Only a node with no children at all is rejected; a node whose children lack the expected
		// name passes and leaves keyInfo null.
		if (nodes.getLength() == 0) {
			throw new XmlException(strings[0]);
		}
		sl.setNode(node);
		for (int j = 0; j < nodes.getLength(); j++) {
			String localName = nodes.item(j).getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[3])) {
				// Only the first child with the matching local name is used; the method returns
				// right after it, so any later ones are ignored.
				KeyInfo2 i = KeyInfo2.parse(nodes.item(j));
				sl.setKeyInfo(i);
				return sl;
			}
		}
		return sl;
	}

	/**
	 * @return the keyInfo
	 */
	public KeyInfo2 getKeyInfo() {
		return this.keyInfo;
	}

	/**
	 * @param keyInfo the keyInfo to set
	 */
	public void setKeyInfo(KeyInfo2 keyInfo) {
		this.keyInfo = keyInfo;
	}

}
