/*
 * Builds an Envelope from a DOM element and writes it back through the inherited XmlElement
 * encoder. A static initializer fills a nine-entry string table once, at class load. parse and
 * encode take every element and attribute name from that table by index, and NAMESPACE exposes one
 * entry. parse stores the node and version, reads one optional attribute, and hands each
 * recognised child element to the Signature2, SignatureMethod, Entry or Category parser. It
 * rejects an element that has no child nodes.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.element4.Category;
import pl.com.galmelix.xml.element4.Entry;
import pl.com.galmelix.xml.signature.SignatureMethod;

public class Envelope extends XmlElement {
	private static final String[] names4;
	public static final String NAMESPACE;
	static {
		// decode the string table: length-prefixed chunks, each char xored with the part key and a 7-entry mask
		String encoded = "";
		int length = encoded.length();
		String[] namesDecoded = new String[9];
		int decodedOffset = 0;
		int digit = -1;
		char hi = 2;
		int key = 97;
		boolean secondPart = false;
		while (true) {
			digit++;
			// The first chunk's length is the starting value of hi. Each later length is read from
			// the char just before its chunk.
			char[] chars = encoded.substring(digit, digit + hi).toCharArray();
			int idx = 0;
			do {
				int mask;
				switch (idx % 7) {
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 31;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 78;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 59;
					break;
				}
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				idx++;
			} while (idx < chars.length);
			namesDecoded[decodedOffset++] = new String(chars).intern();
			// Skip past the chunk. If input remains, the char at the new position gives the next
			// chunk's length.
			if ((digit += hi) < length) {
				hi = encoded.charAt(digit);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			digit = -1;
			hi = 18;
			key = 55;
			secondPart = true;
		}
		names4 = namesDecoded;
		NAMESPACE = names4[7];
	}
	/**
	 * Delegates to the inherited four-argument encode and supplies the element name from table
	 * entry 4.
	 */
	public byte[] encode(String prefix, String prettyOutput, String output) {
		return encode(prefix, names4[4], prettyOutput, output);
	}
	/**
	 * node is expected to be an Element, because getAttributes returns null for other DOM node
	 * types.
	 */
	public static Envelope parse(Node node, int version) throws XmlEngineException {
		final var item = new Envelope();
		item.setNode(node);
		item.setIndex(version);
		var attr = node.getAttributes();
		if (attr.getNamedItem(names4[5]) != null)
			item.setLabel(attr.getNamedItem(names4[0]).getNodeValue());
		var list = node.getChildNodes();
		// Children are visited in document order, and names that match no table entry are ignored.
		for (var i = 0; i < list.getLength(); ++i) {
			var localName = list.item(i).getLocalName();
			// getLocalName is null for text and comment nodes, so whitespace between elements is
			// skipped here.
			if (localName == null)
				continue;
			if (localName.equals(names4[3])) {
				var block = Signature2.parse(list.item(i), version);
				item.setFieldBlock(block);
			} else if (localName.equals(names4[8])) {
				var sig = SignatureMethod.parse(list.item(i));
				item.setFooter(sig);
			} else if (localName.equals(names4[6])) {
				var e = Entry.parse(list.item(i), version);
				item.setBodyBlock(e);
			} else if (localName.equals(names4[1])) {
				var categ = Category.parse(list.item(i), version);
				item.setCategory(categ);
			}
		}
		// The check runs after the loop and counts every node type, so an element holding only
		// whitespace text still passes.
		if (list.getLength() == 0)
			throw new XmlEngineException(names4[2]);

		return item;
	}
}
