/*
 * Wraps an optional Document3 taken from a DOM element and turns it back into XML bytes. parse
 * requires at least one child node and records the element. It then parses the first child whose
 * local name matches a table entry as the content. toBytes writes the table-named wrapper around
 * the content's serialized bytes, and leaves those bytes out when the content is null. Names and
 * error texts come from a static string table built when the class loads.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureHolder extends XmlNodeBase {
	public static final String elementName;

	private Document3 content;

	private static final String[] strings;

	public byte[] toBytes(String encoding, String path) {
		StringTable.guard();
		XmlWriter sw = new XmlWriter(encoding, path);
		sw.writePrefixed(strings[1], valid);
		// A holder parsed without a matching child has null content, so only the wrapper is
		// written.
		if (content != null)
			sw.writeRawBytes(content.serialize(encoding, path));
		sw.writeOpenTag(strings[2]);
		return sw.getOutput();
	}

	public static SignatureHolder parse(Node e) throws XmlException {
		SignatureHolder holder = new SignatureHolder();
		StringTable.guard();
		NodeList c = e.getChildNodes();
		int i = 0;
		// An element with no child nodes at all is rejected before the scan; whitespace-only text
		// still counts as a child.
		if (c.getLength() != 0)
			holder.setNode(e);
		else
			throw new XmlException(strings[3]);
		for (; (i < c.getLength()); i++) {
			String localName = c.item(i).getLocalName();
			if (localName != null && localName.equals(strings[0])) {
				Document3 document = Document3.parse(c.item(i));
				holder.setContent(document);
				// Only the first matching child becomes the content; later matches are ignored,
				// and no match leaves the content null.
				break;
			}
		}
		return holder;
	}

	public Document3 getContent() {
		return content;
	}

	public void setContent(Document3 content) {
		this.content = content;
	}

	// Decodes one XOR-encoded chunk of the string table.
	private static String decode(String chunk, int salt) {
		// Same XOR scheme as the other element classes, but with this class's own seven-value key
		// cycle.
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 9;
				break;
			case 1:
				key = 15;
				break;
			case 2:
				key = 69;
				break;
			case 3:
				key = 127;
				break;
			case 4:
				key = 9;
				break;
			case 5:
				key = 35;
				break;
			default:
				key = 25;
				break;
			}
			chars[i] = (char) (chars[i] ^ (salt ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	static {
		// The string table is packed into two strings of length-prefixed chunks.
		String[] table = new String[4];
		// Fills four entries from two packed strings. Each string has its own preset first length
		// and salt, and a length char precedes every later chunk.
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0010';
		int index = -1;
		int salt = 2;
		boolean lastPart = false;
		while (true) {
			index++;
			table[count++] = decode(packed.substring(index, index + chunkLength), salt);
			index += chunkLength;
			if (index < packedLength) {
				chunkLength = packed.charAt(index);
			} else if (!lastPart) {
				packed = "";
				packedLength = packed.length();
				chunkLength = '\u0011';
				index = -1;
				salt = 90;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = table;
		// Reads the table, so it must stay after the assignment of strings.
		elementName = strings[2];
	}
}
