/*
 * Reads and writes an element whose content comes only from its child nodes, with no attributes. A
 * static initializer fills a private four-entry string table at class load. parse and buildPayload
 * take element names from that table by index. parse sets the header and the encryptor from
 * matching children, and buildPayload passes the name to the inherited writer.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element3.DefaultEncryptor;
import pl.com.galmelix.xml.element3.DigestMethod;
import pl.com.galmelix.xml.element3.NodeReader;

/**
 * Element odczytywany z węzłów podrzędnych węzła DOM
 */
public class SimpleNode extends NodeReader {

	public static final String label;
	private static final String[] strings;

	// dekodowanie zaszyfrowanej tablicy napisów
	static {
		// There are four slots, so the two passes together must not produce more than four chunks.
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 12;
		int offset = -1;
		int key = 39;
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 122;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 35;
					break;
				case 4:
					mask = 65;
					break;
				case 5:
					mask = 51;
					break;
				default:
					mask = 5;
					break;
				}
				// With key 39, position 3 gives mask 35, so the character is XORed with 39 ^ 35 =
				// 4.
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			} while (position < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < length) {
				// The character after each chunk gives the length of the next one, and it is
				// skipped by the offset++ at the top of the loop.
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second pass runs once, with its own starting length and key.
			encoded = "";
			length = encoded.length();
			chunkLength = 17;
			offset = -1;
			key = 121;
			secondPart = true;
		}
		strings = decoded;
		label = strings[2];
	}

	@Override
	public byte[] buildPayload(String prefix, String namespace, String encoding) {
		// Calls the inherited four-argument overload, with strings[1] as its second argument.
		return this.buildPayload(prefix, strings[1], namespace, encoding);
	}

	public static SimpleNode parse(Node node, int index) throws XmlException {
		SimpleNode simpleNode = new SimpleNode();
		simpleNode.setNode(node);
		simpleNode.setIndex(index);
		NodeList nodeList = node.getChildNodes();
		int[] flags = Guard.getFlags();
		int i = 0;
		while (i < nodeList.getLength()) {
			String localName = nodeList.item(i).getLocalName();
			// Children without a local name, such as text nodes, are skipped only when flags is
			// set.
			if (flags == null || localName != null) {
				if (flags != null) {
					localName = nodeList.item(i).getLocalName();
				}
				boolean matches = localName.equals(strings[0]);
				if (flags != null) {
					if (matches) {
						// A child named strings[0] sets the header, and a child named strings[3]
						// sets the encryptor; if several children match, the last one wins.
						simpleNode.setHeader(DigestMethod.readNodeValue(nodeList.item(i)));
					}
					matches = nodeList.item(i).getLocalName().equals(strings[3]);
				}
				if (matches) {
					simpleNode.setEncryptor(DefaultEncryptor.fromNode(nodeList.item(i)));
				}
			}
			// Without flags, the loop ends after the first child.
			i++;
			// bez flag przetwarzany jest tylko pierwszy węzeł
			if (flags == null) {
				break;
			}
		}
		return simpleNode;
	}
}
