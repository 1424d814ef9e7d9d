/*
 * Reads an element that may carry a URI attribute from a DOM node, and writes it through the
 * inherited writer. A static initializer fills a private six-entry string table at class load.
 * Both methods take their names from that table by index. parse reads the URI first and then scans
 * the child elements for a header and an encryptor. Unlike the signed variant, parse passes URI
 * and DOM errors straight to its caller.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element3.DefaultEncryptor;
import pl.com.galmelix.xml.element3.DigestMethod;
import pl.com.galmelix.xml.element3.NodeReader;

/**
 * Element z opcjonalnym atrybutem URI, odczytywany z węzła DOM
 */
public class UriNode extends NodeReader {

	public static final String label;
	private static final String[] strings;

	// dekodowanie zaszyfrowanej tablicy napisów
	static {
		// There are six slots, and count advances once per decoded chunk.
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 3;
		int offset = -1;
		int key = 125;
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 84;
					break;
				case 1:
					mask = 45;
					break;
				case 2:
					mask = 101;
					break;
				case 3:
					mask = 80;
					break;
				case 4:
					mask = 73;
					break;
				case 5:
					mask = 14;
					break;
				default:
					mask = 63;
					break;
				}
				// With key 125, position 6 falls to the default mask 63, so the character is XORed
				// with 125 ^ 63 = 66.
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			} while (position < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < length) {
				// The character after each chunk gives the length of the next one.
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second pass runs once, with key 1 and a starting length of 3.
			encoded = "";
			length = encoded.length();
			chunkLength = 3;
			offset = -1;
			key = 1;
			secondPart = true;
		}
		strings = decoded;
		label = strings[5];
	}

	@Override
	public byte[] buildPayload(String prefix, String namespace, String encoding) {
		// Calls the inherited overload, with strings[1] as its second argument.
		return this.buildPayload(prefix, strings[1], namespace, encoding);
	}

	/**
	 * A malformed URI value reaches the caller as URISyntaxException, not wrapped.
	 */
	public static UriNode parse(Node node, int index) throws XmlException, DOMException, URISyntaxException {
		int[] flags = Guard.getFlags();
		UriNode uriNode = new UriNode();
		uriNode.setNode(node);
		uriNode.setIndex(index);
		NamedNodeMap namedNodeMap = node.getAttributes();
		// Whether an attribute named by strings[4] is present decides whether a URI is read.
		Node source = namedNodeMap.getNamedItem(strings[4]);
		if (flags != null) {
			if (source != null) {
				uriNode.setUri(new URI(namedNodeMap.getNamedItem(strings[0]).getNodeValue()));
			}
			// When flags is set, the children are read from the element itself.
			source = node;
		}
		NodeList nodeList = source.getChildNodes();
		int i = 0;
		while (i < nodeList.getLength()) {
			String localName = nodeList.item(i).getLocalName();
			// getLocalName is null for non-element children, so those children are skipped only
			// when flags is set.
			if (flags == null || localName != null) {
				if (flags != null) {
					localName = nodeList.item(i).getLocalName();
				}
				boolean matches = localName.equals(strings[3]);
				if (flags != null) {
					if (matches) {
						// A child named strings[3] sets the header, and a child named strings[2]
						// sets the encryptor; the last matching child wins.
						uriNode.setHeader(DigestMethod.readNodeValue(nodeList.item(i)));
					}
					matches = nodeList.item(i).getLocalName().equals(strings[2]);
				}
				if (matches) {
					uriNode.setEncryptor(DefaultEncryptor.fromNode(nodeList.item(i)));
				}
			}
			// Without flags, only the first child is examined.
			i++;
			// bez flag przetwarzany jest tylko pierwszy węzeł
			if (flags == null) {
				break;
			}
		}
		return uriNode;
	}
}
