/*
 * Serializer for one element kind. fromNode checks a node's local name against NAME, keeps the
 * node and takes its first child's value, passed through the imported DomSerializer.identity, as
 * the header. serialize and the overridden serializeWith both add a stored name to a prefix before
 * writing through AbstractSerializer.
 */
package pl.com.galmelix.xml.signature3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.Settings2;

public class ElementSerializer extends AbstractSerializer {

	public static final String NAME;

	public byte[] serialize(String documentName, String element) {
		// Calls the parent method directly, bypassing the override below, so only texts[2], which
		// equals NAME, is added to the prefix.
		return super.serializeWith(Settings2.getPrefix() + texts[2], documentName, element);
	}

	@Override
	public byte[] serializeWith(String prefix, String documentName, String element) {
		// Appends texts[1] to the caller's prefix. documentName fills the parent's element
		// argument.
		return super.serializeWith(prefix + texts[1], documentName, element);
	}

	public static ElementSerializer fromNode(Node node) throws XmlException {
		String[] prev = AbstractSerializer.getStrings();
		if (!node.getLocalName().equals(NAME))
			throw new XmlException(texts[0]);
		ElementSerializer serializer = new ElementSerializer();
		serializer.setNode(node);
		Node header = node.getChildNodes().item(0);
		String s = "";
		// without a string table the header is left unset
		if (prev == null)
			return serializer;
		// A node with no children leaves the header as "", while an unset string table leaves it
		// null.
		if (header != null) {
			s = DomSerializer.identity(header.getNodeValue());
		}
		serializer.setHeader(s);
		return serializer;
	}

	private static final String[] texts;

	// decodes the string table
	static {
		// Single pass with a fixed key of 124: each run's length is the character before it, and
		// each character is XORed with 124 combined with a mask chosen by index modulo 7.
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '(';
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 67;
					break;

				case 1:
					mask = 12;
					break;

				case 2:
					mask = 92;
					break;

				case 3:
					mask = 112;
					break;

				case 4:
					mask = 46;
					break;

				case 5:
					mask = 123;
					break;

				default:
					mask = 77;
					break;
				}
				chars[index] = (char) (chars[index] ^ (124 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			break;
		}
		texts = decoded;
		// Set only after texts is filled, since it reads from the table.
		NAME = texts[2];
	}
}
