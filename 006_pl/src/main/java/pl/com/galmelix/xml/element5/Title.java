/*
 * Reads a DOM element into a Title and writes it back under a fixed tag name. The static block
 * fills names once at class load and exposes names[1] as text, which is also the local name parse
 * accepts. parse records the node and position and, unless strict mode is on, stores the first
 * child's text as the header. A non-matching name throws XmlException with names[0]. serializeWith
 * writes under names[2].
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class Title extends AbstractSerializer {
	public static final String text;
	private static final String[] names;
	static
	{
		// Unpacks the tag names from length-prefixed, XOR-masked chunks.
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk length is given here; each later chunk is preceded by its length
		// character.
		char chunkLength = '4';
		int offset = -1;
		int key = 72;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 33;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 51;
					break;
				case 5:
					mask = 61;
					break;
				default:
					mask = 23;
					break;
				}
				// With key 72, index 0 uses 72 ^ 120 = 48, and the seven masks then repeat.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		names = decoded;
		text = names[1];
	}
	@Override
	public byte[] serializeWith(String namespacePrefix, String namespaceURI, String version) {
		return serializeWithPrefix(namespacePrefix, names[2], namespaceURI, version);
	}
	public static Title parse(Node node, int n) throws XmlException{
		boolean strict = ValueElement.isStrict();
		if(node.getLocalName().equals(names[1])){
			Title result = new Title();
			result.setNode(node);
			result.setPosition(n);
			Node child = node.getChildNodes().item(0);
			String value = "";
			// in strict mode the value is left unset
			if(strict)
				return result;
			// An absent first child, or one whose node value is null, leaves the header as the
			// empty string.
			if(child != null && child.getNodeValue() != null)
				value = DomSerializer.identity(child.getNodeValue());
			result.setHeader(value);
			return result;
		}
		throw new XmlException(names[0]);
		
	}
}
