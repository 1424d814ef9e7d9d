/*
 * Reads an element that may carry a URI attribute from a DOM node and writes it back out. A static
 * initializer fills a private string table once, at class load. Both methods pick element and
 * attribute names from that table by index, so its order must match them. parse builds an instance
 * from a node: it reads the URI, then scans the child elements for a header value and an
 * encryptor. buildPayload writes the element through its own XmlWriter, putting the header digest
 * and the footer payload bytes inside it.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.DefaultEncryptor;
import pl.com.galmelix.xml.element3.DigestMethod;
import pl.com.galmelix.xml.element3.NodeReader;

/**
 * Element z opcjonalnym atrybutem URI, zapisywany własnym XmlWriterem
 */
public class SignedRequestNode extends NodeReader {

	public static final String label;
	private static final String[] strings;

	// dekodowanie zaszyfrowanej tablicy napisów
	static {
		// There are eight slots, and count advances once per decoded chunk, so the two passes
		// together must not produce more than eight chunks.
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 11;
		int offset = -1;
		int key = 87;
		boolean secondPart = false;
		while (true) {
			offset++;
			// offset is advanced before each read, which skips the length character that comes
			// before every chunk except the first.
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 3;
					break;
				case 4:
					mask = 121;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 75;
					break;
				}
				// Each character is XORed with the key XOR a mask that repeats every seven
				// positions; with key 87, position 8 gives 8 % 7 = 1, mask 27, so the character is
				// XORed with 76.
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			} while (position < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < length) {
				// The character right after a chunk gives the length of the next chunk.
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second pass uses the same scheme with its own starting length and key, and
			// secondPart makes sure it runs only once.
			encoded = "";
			length = encoded.length();
			chunkLength = 3;
			offset = -1;
			key = 107;
			secondPart = true;
		}
		strings = decoded;
		label = strings[1];
	}

	@Override
	public byte[] buildPayload(String prefix, String namespace, String encoding) {
		XmlWriter xmlWriter = new XmlWriter(namespace, encoding);
		int[] flags = Guard.getFlags();
		xmlWriter.writeIndented(prefix + strings[4]);
		// The attribute, the blank line, the header, the footer and the closing tag are written
		// only when flags is non-null; otherwise the output holds just the indented line.
		if (flags != null) {
			if (this.uri != null) {
				// toASCIIString percent-encodes any non-ASCII characters in the URI.
				xmlWriter.writeAttribute(strings[7], this.uri.toASCIIString());
			}
			xmlWriter.writeBlankLine(this.valid);
			// The header and the footer each add a ready-made byte array, built with their own
			// table name and the same namespace and encoding.
			xmlWriter.writeRawBytes(this.header.computeDigest(strings[3], namespace + "", encoding));
			xmlWriter.writeRawBytes(this.footer.buildPayload(strings[5], namespace + "", encoding));
			xmlWriter.writeOpenTag(prefix + strings[1]);
		}
		return xmlWriter.getOutput();
	}

	public static SignedRequestNode parse(Node node, int index) throws XmlException {
		int[] flags = Guard.getFlags();
		try {
			SignedRequestNode signedRequestNode = new SignedRequestNode();
			signedRequestNode.setNode(node);
			signedRequestNode.setIndex(index);
			NamedNodeMap namedNodeMap = node.getAttributes();
			// A null result means the attribute is absent, and no URI is set.
			Node source = namedNodeMap.getNamedItem(strings[6]);
			if (flags != null) {
				if (source != null) {
					// A malformed value throws URISyntaxException, which is caught at the end of
					// the method.
					signedRequestNode.setUri(new URI(namedNodeMap.getNamedItem(strings[7]).getNodeValue()));
				}
				// When flags is set, the children are always read from the element itself.
				source = node;
			}
			NodeList nodeList = source.getChildNodes();
			int i = 0;
			while (i < nodeList.getLength()) {
				String localName = nodeList.item(i).getLocalName();
				// getLocalName is null for non-element children such as text, so those children
				// are skipped when flags is set.
				if (flags == null || localName != null) {
					if (flags != null) {
						localName = nodeList.item(i).getLocalName();
					}
					boolean matches = localName.equals(strings[2]);
					if (flags != null) {
						if (matches) {
							// A child named strings[2] sets the header, and the same child is then
							// tested against strings[0] for the encryptor; a later matching child
							// overwrites an earlier one.
							signedRequestNode.setHeader(DigestMethod.readNodeValue(nodeList.item(i)));
						}
						matches = nodeList.item(i).getLocalName().equals(strings[0]);
					}
					if (matches) {
						signedRequestNode.setEncryptor(DefaultEncryptor.fromNode(nodeList.item(i)));
					}
				}
				// i is advanced before the check, so without flags the loop stops after the first
				// child, even if that child was skipped.
				i++;
				// bez flag przetwarzany jest tylko pierwszy węzeł
				if (flags == null) {
					break;
				}
			}
			return signedRequestNode;
		} catch (URISyntaxException uriSyntaxException) {
			// Keeps the message and the original exception as the cause.
			throw new XmlException(uriSyntaxException.getMessage(), uriSyntaxException);
		}
	}
}
